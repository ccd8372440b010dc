/*
 * Draws the on-screen readout for the topmost strike effect, layer by layer, each frame. The
 * render method draws the star overlay unconditionally. It then stops if there is no effect, if
 * filming is on, or if f_91073_ is null. Otherwise it derives one clock, a global fade and the
 * distance to the target, and hands them to the private painters in a fixed order so later layers
 * cover earlier ones. Text goes through small wrappers that turn a 0–1 alpha plus an RGB colour
 * into ARGB, and most fades use the smoothstep easing at the end.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.HyperionText;
import dev.ss22.hyperion.mc1201.HyperionTiming;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * HUD readout for the active strike: timers, range, phase, title banners,
 * the descent bar, the proximity warning and the impact flash.
 */
public final class HyperionTelemetry {
    /**
     * Colours are plain 24-bit RGB with no alpha byte; alpha is always added later by argb.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int DIM = 0x9FB2C4;
    private static final int CYAN = 0x7FE8FF;
    private static final int AMBER = 0xFFC24A;
    private static final int RED = 0xFF4030;
    private static final int TRACK = 0x1A2836;

    private HyperionTelemetry() {}

    public static void render(GuiGraphics graphics, float tickDelta) {
        // The star overlay is drawn even when no strike is active.
        HyperionStarHud.render(graphics, tickDelta);

        HyperionFx fx = HyperionFx.top();
        if (fx == null) return;
        // Nothing else is drawn while filming.
        if (HyperionFilm.filming()) return;
        HyperionDiag.once("hud", "hud: drawing the strike's readout and tints");
        HyperionHud.render(graphics, tickDelta);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        Font font = minecraft.f_91062_;
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        int margin = 6;
        float clock = fx.clock(tickDelta);
        // The clock value treated as impact everywhere below; lock repeats the same literal 636
        // instead of taking this parameter.
        int impact = 636;
        // Smoothstep in over the first 12 clock units and out over the 24 units ending at impact +
        // 60 = 696. For example, clock 6 gives 0.5, and clock 684 gives 1 × (1 − smooth(0.5)) =
        // 0.5. Below 0.01 every later layer is skipped, including the glitch.
        float fade = smooth(clock / 12F) * (1F - smooth((clock - (impact + 60F - 24F)) / 24F));
        if (fade <= 0.01F) return;

        Vec3 target = fx.target();
        // With no f_91074_ the player position falls back to the target, so distance becomes 0 and
        // the warning and full-strength flash apply.
        Vec3 player = minecraft.f_91074_ == null ? target : minecraft.f_91074_.m_20182_();
        // Only two of the Vec3's components enter the distance; the third is ignored.
        double distance = Math.hypot(player.f_82479_ - target.f_82479_, player.f_82481_ - target.f_82481_);
        // Clamped so the phase and bar readouts freeze at impact, while lock, banner, warning,
        // flash and glitch keep the unclamped clock.
        float cappedClock = Math.min(clock, impact);
        // Elapsed is a separate tick counter, capped at IMPACT_TICK so the countdown ends exactly
        // at zero.
        float elapsed = Math.min(fx.elapsed(tickDelta), HyperionTiming.IMPACT_TICK);

        uplink(graphics, font, width, margin, elapsed);
        lock(graphics, font, width, margin, clock, elapsed, distance, fx);
        phase(graphics, font, width, margin, cappedClock, impact);
        banner(graphics, font, width, height, clock, impact);
        warning(graphics, font, width, height, clock, distance, fx.radius() * 1.25, fade);
        bar(graphics, font, width, height, margin, cappedClock, impact);
        flash(graphics, width, height, clock, impact, distance, fx.radius(), fade);
        // The glitch layer is drawn last, over everything else.
        HyperionGlitch.render(graphics, width, height, clock, impact, fx.seed(), fx.radius());
    }

    private static void uplink(GuiGraphics graphics, Font font, int width, int margin, float elapsed) {
        HyperionFx fx = HyperionFx.top();
        String classification = HyperionText.get("ss22.hyperion.hud.name");
        text(graphics, font, classification, margin, margin, CYAN, 0.9F);
        if (fx != null) {
            int classes = fx.spectralClass();
            // The spectrum tag is placed immediately after the measured width of the
            // classification text, in that class's ink colour.
            text(graphics, font, " [" + HyperionVisuals.spectrumOf(classes) + "]",
                    margin + Math.round(HyperionType.width(graphics, classification)),
                    margin, HyperionVisuals.inkRgbOf(classes), 0.9F);
        }
        // Ticks are divided by 20 to give seconds, so 123 ticks prints "T+006.15".
        text(graphics, font, String.format("T+%06.2f", elapsed / 20F), margin, margin + 10, WHITE, 0.85F);
    }

    private static void lock(GuiGraphics graphics, Font font, int width, int margin, float clock,
                             float elapsed, double distance, HyperionFx fx) {
        int y = margin;
        String timer;
        int colour;
        // Because elapsed is capped by the caller, the else branch runs only when elapsed equals
        // IMPACT_TICK.
        if (elapsed < HyperionTiming.IMPACT_TICK) {
            float seconds = (HyperionTiming.IMPACT_TICK - elapsed) / 20F;
            timer = String.format("T-%05.2f", seconds);
            // Colour escalates as time runs out: 2.5 s left prints "T-02.50" in amber, and under 1
            // s turns red.
            colour = seconds < 1F ? RED : (seconds < 3F ? AMBER : WHITE);
        } else {
            timer = "T+00.00";
            colour = RED;
        }
        right(graphics, font, timer, width - margin, y, colour, 1F);
        // From 636 on the range gives way to the front, which fxRadius grows from the radius as the
        // clock runs past impact.
        right(graphics, font, clock < 636 ? HyperionText.get("ss22.hyperion.hud.range", (int) Math.round(distance))
                : HyperionText.get("ss22.hyperion.hud.front", Math.round(fxRadius(clock, 636, fx.radius()))),
                width - margin, y + 10, DIM, 0.85F);
    }

    private static void phase(GuiGraphics graphics, Font font, int width, int margin, float clock, int impact) {
        // Phase boundaries fall at 37% and 70% of impact, which is 235.32 and 445.2 when impact is
        // 636.
        float lockPhase = impact * 0.37F;
        float entry = impact * 0.70F;
        String phase = clock < lockPhase ? HyperionText.get("ss22.hyperion.hud.phase.lock")
                : clock < entry ? HyperionText.get("ss22.hyperion.hud.phase.entry")
                : clock < impact ? HyperionText.get("ss22.hyperion.hud.phase.descent")
                : HyperionText.get("ss22.hyperion.hud.phase.impact");
        // Before impact the alpha pulses between 0.3 and 1.0; from impact on it holds steady.
        float pulse = clock < impact ? 0.65F + 0.35F * (float) Math.sin(clock * 0.35D) : 1F;
        centred(graphics, font, "[ " + phase + " ]", width / 2, margin + 20, RED, 0.95F * pulse);
    }

    private static void banner(GuiGraphics graphics, Font font, int width, int height, float clock, int impact) {
        // No banners while a film is set.
        if (HyperionFilm.filmed() != null) return;
        int y = height / 2 - 40;
        // Opening banner fades in over 5 clock units, holds, then fades out between 20 and 28.
        if (clock < 28F) {
            float fade = smooth(clock / 5F) * (1F - smooth((clock - 20F) / 8F));
            if (fade > 0.01F) {
                String name = HyperionText.get("ss22.hyperion.hud.name");
                HyperionType.centre(graphics, name, width / 2F, y,
                        13.6F, argb(fade, WHITE));
                centred(graphics, font, HyperionText.get("ss22.hyperion.hud.banner.strike"), width / 2, y + 22, CYAN, 0.9F * fade);
                int half = Math.round(HyperionType.width(graphics, name, 13.6F) * 0.5F);
                // The amber rule under the name spans the name's width at scale 13.6, half of it
                // either side of the centre.
                graphics.m_280509_(width / 2 - half, y + 17, width / 2 + half, y + 18, argb(0.55F * fade, AMBER));
            }
        } else if (clock >= impact && clock < impact + 50F) {
            // The impact banner fades in over 2 units and out between 28 and 46 after impact. The
            // 50-unit window leaves it fully faded before cutoff.
            float fade = smooth((clock - impact) / 2F) * (1F - smooth((clock - impact - 28F) / 18F));
            if (fade > 0.01F) {
                String zero = HyperionText.get("ss22.hyperion.hud.banner.zero");
                // A red and a cyan copy offset either side, with the white one on top.
                float large = 16.320002F;
                float half = HyperionType.width(graphics, zero, large) * 0.5F;
                float split = 5F;
                HyperionType.left(graphics, zero, width / 2F - half - split, y, large, argb(0.65F * fade, RED));
                HyperionType.left(graphics, zero, width / 2F - half + split, y, large, argb(0.65F * fade, 0x30D8FF));
                HyperionType.left(graphics, zero, width / 2F - half, y, large, argb(fade, WHITE));
            }
        }
    }

    private static float fxRadius(float clock, int impact, double radius) {
        float after = clock - impact;
        if (after < 0 || after > 75F) return 0F;
        // Grows from radius toward 1.35 × radius over the first 26 units with a power 0.6 ease,
        // then adds 0.6 per unit until 42, then holds. It returns 0 outside 0–75. For example,
        // with radius 100 and after = 42, the result is 100 + 35 + 16 × 0.6 = 144.6.
        return (float) (radius + (radius * 1.35D - radius) * Math.pow(Mth.m_14036_(Math.min(after, 42F) / 26F, 0F, 1F), 0.6D)
                + Math.max(0D, Math.min(after, 42F) - 26D) * 0.6D);
    }

    private static void warning(GuiGraphics graphics, Font font, int width, int height, float clock,
                                double distance, double radius, float fade) {
        // The caller passes 1.25 × the effect radius, so the warning shows slightly outside the
        // blast radius.
        if (distance >= radius) return;
        float pulse = 0.55F + 0.45F * (float) Math.sin(clock * 1.5D);
        centred(graphics, font, HyperionText.get("ss22.hyperion.hud.warn"), width / 2, height / 2 + 30, RED, fade * pulse);
    }

    private static void bar(GuiGraphics graphics, Font font, int width, int height, int margin, float clock, int impact) {
        int x0 = margin;
        int x1 = width - margin;
        int y = height - 3;
        // The ratio is clamped, so the bar stops full at impact. With width 320 and margin 6 the
        // track is 308 px, and halfway fills 154 px.
        double progress = Mth.m_14036_(clock / impact, 0F, 1F);
        // Cyan until 40 units before impact, amber for those last 40, red from impact.
        int colour = clock < impact - 40F ? CYAN : (clock < impact ? AMBER : RED);
        graphics.m_280509_(x0, y, x1, y + 2, argb(0.3F, TRACK));
        if (progress > 0D) graphics.m_280509_(x0, y, x0 + (int) (float) ((x1 - x0) * progress), y + 2, argb(0.85F, colour));
    }

    private static void flash(GuiGraphics graphics, int width, int height, float clock, int impact,
                              double distance, double radius, float fade) {
        // A white flash and a longer amber afterglow after impact, softened with distance.
        float after = clock - impact;
        if (after < 0 || after > 115F) return;
        // The flash stays at full strength within 2 radii and eases down to 0.45 by 9 radii.
        float near = 1F - 0.55F * smooth((distance - radius * 2D) / (radius * 7D));
        // The white flash decays with time constant 4.5, the amber glow with 34 at a 0.4 peak.
        // Fills below 0.004 alpha are not drawn.
        float plasma = near * (float) Math.exp(-after / 4.5D) * fade;
        if (plasma > 0.004F) graphics.m_280509_(0, 0, width, height, argb(plasma, WHITE));
        float luminance = near * 0.4F * (float) Math.exp(-after / 34D) * fade;
        if (luminance > 0.004F) graphics.m_280509_(0, 0, width, height, argb(luminance, AMBER));
    }

    private static void text(GuiGraphics graphics, Font font, String value, int x, int y, int rgb, float alpha) {
        HyperionType.left(graphics, value, x, y, argb(alpha, rgb));
    }

    private static void centred(GuiGraphics graphics, Font font, String value, int centre, int y, int rgb, float alpha) {
        HyperionType.centre(graphics, value, centre, y, argb(alpha, rgb));
    }

    private static void right(GuiGraphics graphics, Font font, String value, int right, int y, int rgb, float alpha) {
        HyperionType.right(graphics, value, right, y, argb(alpha, rgb));
    }

    private static int argb(float alpha, int rgb) {
        // Alpha is clamped, scaled to 0–255 and placed in the top byte. For example, 0.5 with
        // AMBER gives 0x7FFFC24A.
        return (int) (Mth.m_14036_(alpha, 0F, 1F) * 255F) << 24 | (rgb & 0xFFFFFF);
    }

    private static float smooth(double x) {
        // Input is clamped to 0–1, then eased as 3t² − 2t³. So 0.25 maps to 0.15625, and 0.5 stays
        // 0.5.
        double t = Mth.m_14008_(x, 0D, 1D);
        return (float) (t * t * (3D - 2D * t));
    }
}
