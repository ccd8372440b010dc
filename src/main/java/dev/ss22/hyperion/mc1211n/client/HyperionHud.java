/*
 * Draws full-screen overlays on the GUI layer for every active effect, stacking each effect's
 * layers in turn, and draws nothing while the film plays. For each effect, the value in t is
 * measured against impact tick 636. A veil follows the post-processing impact frames, whose length
 * comes from HyperionPostFx. A dark tint scales with HyperionSky cover, a two-line caption shows
 * on collapse, and an ember gradient fades over the bottom half.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.HyperionText;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import net.minecraft.client.gui.GuiGraphics;

/** The 2D overlay over active effects: a blaze-coloured veil as the impact frames end, a dark tint
 *  while the sky is covered, the collapse caption, and an ember glow rising from the bottom half
 *  for three seconds after impact. */
public final class HyperionHud {

    private HyperionHud() {
    }

    public static void render(GuiGraphics g, float partialTick) {
        if (HyperionFx.ACTIVE.isEmpty()) return;
        // The movie has the screen: the HUD stands down while it plays.
        if (HyperionFilm.filming()) return;
        int sw = g.guiWidth();
        int sh = g.guiHeight();
        for (HyperionFx fx : HyperionFx.ACTIVE) {
            float t = fx.clockTick();
            final float impact = 636;  // impact tick
            int blaze = HyperionVisuals.blazeFor(fx.radius());
            int ember = HyperionVisuals.emberFor(fx.radius());
            // The veil waits out the post-processing impact frames before it shows.
            int impactRamp = (int) Math.ceil(HyperionPostFx.impactTicks() * 1.4F);
            // With impactTicks() at 8, impactRamp is ceil(11.2) = 12, so this branch spans ticks
            // 636 to 658. It always ends this effect's iteration there, so the tint, caption and
            // embers are all skipped inside that span.
            if (t >= impact && t <= impact + impactRamp + 10) {
                if (t < impact + impactRamp) {
                    // Impact frames are still on screen: nothing is drawn over them.
                    continue;
                }
                // Out of the flash, a blaze-coloured veil fades away over ten ticks.
                float u = 1.0F - (t - impact - impactRamp) / 10.0F;
                // Squaring u makes the veil drop quickly at first: at tick 654, u is 0.4 and alpha
                // is 19.
                int alpha = (int) (u * u * 120.0F);
                if (alpha > 0) g.fill(0, 0, sw, sh, (alpha << 24) | blaze);
                continue;
            }
            // Before impact the tint follows cover fully. After impact the gate stays at 1 until
            // 150 ticks past impact, then eases to 0 by 230 ticks past it.
            float gate = t < impact ? 1.0F : 1.0F - smooth((t - impact - 150) / 80.0);
            int vignette = (int) (24.0F * HyperionSky.cover() * gate);
            if (vignette > 0) {
                // The top edge uses 5/4 of the bottom alpha, so full cover gives alpha 30 at the
                // top over 24 at the bottom.
                g.fillGradient(0, 0, sw, sh,
                        Math.min(255, vignette * 5 / 4) << 24 | 0x180820,
                        vignette << 24 | 0x2a1008);
            }
            if (fx.collapse() && t - impact > 175) {
                float since = t - impact - 175;
                // The caption fades in over 40 ticks starting 175 ticks after impact, and fades
                // out between 400 and 480 ticks after it. The subtitle peaks at alpha 150, against
                // 240 for the title.
                float in = smooth(since / 40.0);
                float out = 1.0F - smooth((since - 225) / 80.0);
                float alpha = in * out;
                if (alpha > 0.01F) {
                    int cx = sw / 2;
                    int cy = sh / 3;
                    HyperionType.centre(g, HyperionText.get("ss22.hyperion.hud.collapse.title"), cx, cy,
                            7.6F, ((int) (alpha * 240.0F)) << 24 | 0xF6EFE4);
                    HyperionType.centre(g, HyperionText.get("ss22.hyperion.hud.collapse.line"), cx, cy + 14,
                            5.9F, ((int) (alpha * 150.0F)) << 24 | 0xA79C90);
                }
            }
            int since = (int) (t - impact);
            // Because the veil branch continues first, embers only show from just past 22 ticks
            // after impact up to 60. At 30 ticks the gradient's bottom alpha is 33.
            if (since < 0 || since > 60) continue;
            // Embers: warm light rising from the bottom half, fading over three seconds.
            float gain = 1.0F - since / 60.0F;
            int intensity = (int) (66.0F * gain);
            if (intensity <= 0) continue;
            g.fillGradient(0, sh / 2, sw, sh, 0x00000000, (intensity << 24) | ember);
        }
    }

    /**
     * Clamps to 0..1 and applies 3x² − 2x³, which is 0 and 1 at the ends with flat slopes there;
     * an input of 0.5 maps to 0.5.
     */
    private static float smooth(double t) {
        double x = t < 0 ? 0 : (t > 1 ? 1 : t);
        return (float) (x * x * (3 - 2 * x));
    }
}
