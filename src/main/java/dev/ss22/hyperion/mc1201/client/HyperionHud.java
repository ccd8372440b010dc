/*
 * Paints full-screen overlays for each active effect unless filming, timed in clock units from
 * clockTick(). The overlays are a fading blaze wash after the post-processing flash, a sky-cover darkening
 * gradient, collapse captions and a lower-half ember glow after impact.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.HyperionText;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;

import net.minecraft.client.gui.GuiGraphics;

public final class HyperionHud {
    private HyperionHud() {
    }

    public static void render(GuiGraphics graphics, float partial) {
        if (HyperionFx.ACTIVE.isEmpty()) {
            return;
        }
        if (HyperionFilm.filming()) {
            return;
        }
        int w = graphics.m_280182_();
        int h = graphics.m_280206_();
        for (HyperionFx fx : HyperionFx.ACTIVE) {
            int t = fx.clockTick();
            // Matches the clock-unit impact mark used by HyperionFx.
            int impact = 636;
            double radius = fx.radius();
            int blaze = HyperionVisuals.blazeFor(radius);
            int ember = HyperionVisuals.emberFor(radius);
            int flash = (int) Math.ceil(HyperionPostFx.impactTicks() * 1.4f);

            // Draws nothing during the flash itself, then fades a blaze wash over 10 units with
            // alpha 120 times the square of what remains. Example: 5 units in gives out 0.5 and
            // alpha 30.
            if (t >= impact && t <= impact + flash + 10) {
                if (t < impact + flash) {
                    continue;
                }
                float out = 1f - (t - impact - flash) / 10f;
                int a = (int) (out * out * 120f);
                if (a <= 0) {
                    continue;
                }
                graphics.m_280509_(0, 0, w, h, (a << 24) | blaze);
                continue;
            }

            // Darkening holds before impact and fades out between 150 and 230 units after it. The
            // top colour is 1.25 times as opaque, capped at 255.
            float fade = t < impact ? 1f : 1f - smooth((t - impact - 150) / 80.0);
            int a = (int) (24f * HyperionSky.cover() * fade);
            if (a > 0) {
                int top = Math.min(255, a * 5 / 4);
                graphics.m_280024_(0, 0, w, h, (top << 24) | 0x180820, (a << 24) | 0x2A1008);
            }

            if (fx.collapse()) {
                int since = t - impact;
                if (since > 175) {
                    // Captions fade in from 175 to 215 units after impact and fade out from 400 to
                    // 480.
                    float alpha = smooth((since - 175) / 40.0) * (1f - smooth((since - 400) / 80.0));
                    if (alpha > 0.01f) {
                        int cx = w / 2;
                        int cy = h / 3;
                        HyperionType.centre(graphics, HyperionText.get("ss22.hyperion.hud.collapse.title"), cx, cy, 7.6f, ((int) (alpha * 240f) << 24) | 0xF6EFE4);
                        HyperionType.centre(graphics, HyperionText.get("ss22.hyperion.hud.collapse.line"), cx, cy + 14, 5.9f, ((int) (alpha * 150f) << 24) | 0xA79C90);
                    }
                }
            }

            int since = t - impact;
            if (since >= 0 && since <= 60) {
                // Linear fade from 66 to 0 over 60 units, reached only once the flash window has
                // passed.
                int intensity = (int) (66f * (1f - since / 60f));
                if (intensity <= 0) {
                    continue;
                }
                graphics.m_280024_(0, h / 2, w, h, 0, (intensity << 24) | ember);
            }
        }
    }

    /**
     * Smoothstep on the clamped input, 3c² - 2c³; for example, 0.25 gives 0.15625.
     */
    private static float smooth(double v) {
        double c = v < 0 ? 0 : v > 1 ? 1 : v;
        return (float) (c * c * (3 - 2 * c));
    }
}
