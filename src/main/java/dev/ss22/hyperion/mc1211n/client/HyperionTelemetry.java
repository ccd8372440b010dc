/*
 * Draws the strike telemetry overlay each frame: render looks up the topmost live effect, skips
 * film recording, computes one fade factor, clock values and the player's horizontal distance to
 * the target, then hands them to one helper per panel. Panels are drawn in a fixed order, so the
 * full-screen washes and the glitch overlay land on top of the text. All colours go through argb,
 * which folds a clamped opacity into a 0xRRGGBB value, and all fades use the smoothstep in smooth.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.HyperionText;
import dev.ss22.hyperion.mc1211n.HyperionTiming;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The client heads-up for a live strike, laid out as a launch telemetry
 * board.
 *
 * <p><b>Top-left uplink strip.</b> The strike identity with the class
 * composition in its own colours, and an elapsed clock ("T+018.10").
 *
 * <p><b>Top-right lock column.</b> The countdown (turning amber, then red,
 * in the final seconds and reading "T+00.00" after impact), then the range
 * to the strike while inbound or the front radius afterwards.
 *
 * <p><b>Under the top strip.</b> The phase word, pulsing while inbound.
 *
 * <p><b>Bottom strip.</b> A thin elapsed bar: cyan, amber in the last
 * 40 ticks before impact, red from impact on.
 *
 * <p><b>Full-screen moments.</b> The title banners, the proximity warning,
 * the white/amber impact wash and the {@link HyperionGlitch} overlay.
 * Skipped while a film is being recorded.
 */
public final class HyperionTelemetry {
    private HyperionTelemetry() {}

    private static final int WHITE = 0xFFFFFF;
    private static final int DIM = 0x9FB2C4;
    private static final int CYAN = 0x7FE8FF;
    private static final int AMBER = 0xFFC24A;
    private static final int RED = 0xFF4030;
    private static final int TRACK = 0x1A2836;

    /**
     * The star HUD and HyperionHud draw before the later early returns, so they still appear when
     * there is no world or the board has faded out.
     */
    public static void render(GuiGraphics graphics, float partialTick) {
        // The star HUD draws whether or not a strike is live.
        HyperionStarHud.render(graphics, partialTick);
        HyperionFx fx = HyperionFx.top();
        if (fx == null) return;
        // Keep the telemetry board and the glitch out of film frames.
        if (HyperionFilm.filming()) return;
        HyperionDiag.once("hud", "hud: drawing the strike's readout and tints");
        HyperionHud.render(graphics, partialTick);

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;

        Font font = client.font;
        int screenW = graphics.guiWidth();
        int screenH = graphics.guiHeight();
        int margin = 6;

        float fxClock = fx.clock(partialTick);
        // This tick constant drives the fade, banners, phase, bar and flash, while lock and uplink
        // measure against HyperionTiming.IMPACT_TICK.
        int impact = 636;
        // Fades in over 12 ticks and out over the 24 ticks before impact + 60.
        float counterOpacity = smooth(fxClock / 12f)
                * (1f - smooth((fxClock - (impact + 60f - 24f)) / 24f));
        if (counterOpacity <= 0.01f) return;

        Vec3 where = fx.target();
        // With no player the distance is zero, which puts the viewer inside every radius check.
        Vec3 you = client.player == null ? where : client.player.position();
        // Only x and z count, so height above or below the target does not change range, warning
        // or wash strength.
        double distToStrike = Math.hypot(you.x - where.x, you.z - where.z);
        // Capping at impact means the phase and bar panels freeze on their impact state.
        float cappedClock = Math.min(fxClock, impact);
        float elapsedSimulated = Math.min(fx.elapsed(partialTick), HyperionTiming.IMPACT_TICK);

        uplink(graphics, font, screenW, margin, elapsedSimulated);
        // The two clocks fill lock's fxClock and elapsed slots in that order: the effect clock
        // picks range or front and grows the front, and the capped simulated clock drives the
        // countdown.
        lock(graphics, font, screenW, margin, fxClock, elapsedSimulated, distToStrike, fx);
        phase(graphics, font, screenW, margin, cappedClock, impact);
        banner(graphics, font, screenW, screenH, fxClock, impact);
        warning(graphics, font, screenW, screenH, fxClock, distToStrike,
                fx.radius() * 1.25, counterOpacity);
        bar(graphics, font, screenW, screenH, margin, cappedClock, impact);
        flash(graphics, screenW, screenH, fxClock, impact, distToStrike,
                fx.radius(), counterOpacity);

        HyperionGlitch.render(graphics, screenW, screenH, fxClock,
                impact, fx.seed(), fx.radius());
    }

    private static void uplink(GuiGraphics graphics, Font font, int screenW, int margin,
                               float elapsedSimulated) {
        HyperionFx top = HyperionFx.top();
        String name = HyperionText.get("ss22.hyperion.hud.name");
        text(graphics, font, name, margin, margin, CYAN, 0.9f);
        if (top != null) {
            // Class composition, in its own ink, right after the name.
            int nameWidth = Math.round(HyperionType.width(graphics, name));
            int keyed = margin + nameWidth;
            int classes = top.spectralClass();
            text(graphics, font, " [" + HyperionVisuals.spectrumOf(classes) + "]",
                    keyed, margin, HyperionVisuals.inkRgbOf(classes), 0.9f);
        }
        // Width 6 includes the point, so 362 ticks gives 18.1 s and prints "T+018.10".
        String met = String.format("T+%06.2f", elapsedSimulated / 20f);
        text(graphics, font, met, margin, margin + 10, WHITE, 0.85f);
    }

    private static void lock(GuiGraphics graphics, Font font, int screenW, int margin,
                             float fxClock, float elapsed, double distToStrike, HyperionFx top) {
        int impactTick = HyperionTiming.IMPACT_TICK;
        int rx = screenW - margin;
        int ry = margin;

        String clockText;
        int clockCol;
        if (elapsed < impactTick) {
            float tMinus = (impactTick - elapsed) / 20f;
            clockText = String.format("T-%05.2f", tMinus);
            // With 50 ticks left tMinus is 2.5, shown as "T-02.50" in amber; below 1 s it turns
            // red.
            clockCol = tMinus < 1f ? RED : tMinus < 3f ? AMBER : WHITE;
        } else {
            clockText = "T+00.00";
            clockCol = RED;
        }
        right(graphics, font, clockText, rx, ry, clockCol, 1f);

        // Distance is rounded to whole blocks; once the clock reaches 636 the line switches to the
        // front radius from fxRadius.
        String dist = fxClock < 636f
                ? HyperionText.get("ss22.hyperion.hud.range",
                (int) Math.round(distToStrike))
                : HyperionText.get("ss22.hyperion.hud.front",
                Math.round(fxRadius(fxClock, 636, top.radius())));
        right(graphics, font, dist, rx, ry + 10, DIM, 0.85f);
    }

    private static void phase(GuiGraphics graphics, Font font, int screenW, int margin,
                              float fxClock, int impact) {
        // With impact 636 the boundaries fall at 235.32 and 445.2 ticks.
        float lockEnd = impact * 0.37f;
        float entryEnd = impact * 0.70f;
        String word;
        if (fxClock < lockEnd) {
            word = HyperionText.get("ss22.hyperion.hud.phase.lock");
        } else if (fxClock < entryEnd) {
            word = HyperionText.get("ss22.hyperion.hud.phase.entry");
        } else if (fxClock < impact) {
            word = HyperionText.get("ss22.hyperion.hud.phase.descent");
        } else {
            word = HyperionText.get("ss22.hyperion.hud.phase.impact");
        }
        // The pulse swings opacity between 0.3 and 1.0 before impact and holds it at full
        // afterwards.
        float blink = fxClock < impact
                ? 0.65f + 0.35f * (float) Math.sin(fxClock * 0.35)
                : 1f;
        centred(graphics, font, "[ " + word + " ]", screenW / 2,
                margin + 20, RED, 0.95f * blink);
    }

    /** Title cards: the strike name at launch and the zero card at impact. */
    private static void banner(GuiGraphics graphics, Font font, int screenW, int screenH,
                               float fxClock, int impact) {
        // No banners once a film has been recorded.
        if (HyperionFilm.filmed() != null) return;
        // Both cards share this baseline 40 px above screen centre.
        int y0 = screenH / 2 - 40;
        if (fxClock < 28f) {
            // Fades in over the first 5 ticks and out between ticks 20 and 28, matching the
            // branch's upper bound.
            float alpha = smooth(fxClock / 5f) * (1f - smooth((fxClock - 20f) / 8f));
            if (alpha > 0.01f) {
                String name = HyperionText.get("ss22.hyperion.hud.name");
                HyperionType.centre(graphics, name, screenW / 2f, y0, 13.6f, argb(alpha, WHITE));
                centred(graphics, font, HyperionText.get("ss22.hyperion.hud.banner.strike"), screenW / 2,
                        y0 + 22, CYAN, alpha * 0.9f);
                // Hairline under the title, measured at the title's scale.
                int w = Math.round(HyperionType.width(graphics, name, 13.6f));
                // The line spans the measured title width, centred under it.
                graphics.fill(screenW / 2 - w / 2, y0 + 17, screenW / 2 + w / 2, y0 + 18, argb(alpha * 0.55f, AMBER));
            }
        } else if (fxClock >= impact && fxClock < impact + 50f) {
            // Fades in over 2 ticks and out between impact + 28 and impact + 46; the branch itself
            // ends at impact + 50.
            float alpha = smooth((fxClock - impact) / 2f) * (1f - smooth((fxClock - impact - 28f) / 18f));
            if (alpha <= 0.01f) return;
            // Red and cyan copies split to either side of the white word.
            String text = HyperionText.get("ss22.hyperion.hud.banner.zero");
            float scale = 16.320002f;
            float half = HyperionType.width(graphics, text, scale) * 0.5f;
            // The white copy is drawn last from the left edge that centres it, so it sits over the
            // red copy 5 px left and the cyan copy 5 px right.
            float mid = screenW / 2f - half;
            float shift = 5f;
            HyperionType.left(graphics, text, mid - shift, y0, scale, argb(alpha * 0.65f, RED));
            HyperionType.left(graphics, text, mid + shift, y0, scale, argb(alpha * 0.65f, 0x30D8FF));
            HyperionType.left(graphics, text, mid, y0, scale, argb(alpha, WHITE));
        }
    }

    /** Shock-front radius at a given clock; zero before impact and more
     *  than 75 ticks after it. */
    private static float fxRadius(float fxClock, int impact, double radius) {
        float t = fxClock - impact;
        if (t < 0f || t > 75f) return 0f;
        // The curve eases toward its target over 26 ticks; t = 13 gives 0.5^0.6 ≈ 0.66, so the
        // front sits at about 1.23 times the radius.
        float fast = Math.min(t, 42f) / 26f;
        double r = radius + (radius * 1.35 - radius) * Math.pow(Mth.clamp(fast, 0f, 1f), 0.60);
        // Past tick 26 the front is at 1.35 times the radius and then creeps out 0.6 blocks per
        // tick, adding 9.6 blocks by tick 42 and holding there until tick 75.
        r += Math.max(0.0, Math.min(t, 42f) - 26.0) * 0.60;
        return (float) r;
    }

    private static void warning(GuiGraphics graphics, Font font, int screenW, int screenH,
                                float fxClock, double distToStrike, double maxRadius, float alpha) {
        // The caller passes 1.25 times the strike radius, so the warning starts a quarter radius
        // outside the blast edge.
        if (distToStrike >= maxRadius) return;
        // A fast pulse between 0.1 and 1.0 opacity, scaled by the board fade.
        float blink = 0.55f + 0.45f * (float) Math.sin(fxClock * 1.5);
        centred(graphics, font, HyperionText.get("ss22.hyperion.hud.warn"), screenW / 2,
                screenH / 2 + 30, RED, alpha * blink);
    }

    /** Elapsed bar: colour steps with the countdown's stage. */
    private static void bar(GuiGraphics graphics, Font font, int screenW, int screenH, int margin,
                            float elapsed, int impact) {
        int x0 = margin;
        int x1 = screenW - margin;
        int y0 = screenH - 3;
        // The bar is drawn from the capped clock, so it stops full and red at impact.
        double progress = Mth.clamp(elapsed / impact, 0f, 1f);
        int col = elapsed < impact - 40f ? CYAN : elapsed < impact ? AMBER : RED;
        // The dim track always spans the full width; the fill is only added once progress is above
        // zero.
        graphics.fill(x0, y0, x1, y0 + 2, argb(0.3f, TRACK));
        if (progress > 0) {
            // On a 400 px wide screen the track is 388 px, so half progress fills 194 px.
            graphics.fill(x0, y0, x0 + (int) (float) ((x1 - x0) * progress), y0 + 2, argb(0.85f, col));
        }
    }

    /** The detonation exposure: white burst + amber afterglow tint wash. */
    private static void flash(GuiGraphics graphics, int screenW, int screenH, float fxClock,
                              int impact, double distToStrike, double maxRadius, float alpha) {
        float t = fxClock - impact;
        if (t < 0f || t > 115f) return;
        // The further the player stands beyond twice the radius, the
        // weaker the wash, down to 45 %.
        float compensation = 1f - 0.55f * smooth(
                (distToStrike - maxRadius * 2.0) / (maxRadius * 7.0));
        // The white burst decays by a factor of e every 4.5 ticks, while the amber tint starts at
        // 0.4 and decays every 34 ticks.
        float white = compensation * (float) Math.exp(-t / 4.5) * alpha;
        // Fills are skipped once their opacity is too small to yield a visible alpha byte.
        if (white > 0.004f) graphics.fill(0, 0, screenW, screenH, argb(white, WHITE));
        float amber = compensation * 0.4f * (float) Math.exp(-t / 34.0) * alpha;
        if (amber > 0.004f) graphics.fill(0, 0, screenW, screenH, argb(amber, AMBER));
    }

    /**
     * These wrappers only apply argb and pass to HyperionType's left, centred or right-aligned
     * text.
     */
    private static void text(GuiGraphics graphics, Font font, String text, int x, int y, int col,
                             float alpha) {
        HyperionType.left(graphics, text, x, y, argb(alpha, col));
    }

    private static void centred(GuiGraphics graphics, Font font, String text, int cx, int y, int col,
                                float alpha) {
        HyperionType.centre(graphics, text, cx, y, argb(alpha, col));
    }

    private static void right(GuiGraphics graphics, Font font, String text, int rx, int y, int col,
                              float alpha) {
        HyperionType.right(graphics, text, rx, y, argb(alpha, col));
    }

    private static int argb(float alpha, int rgb) {
        // Clamping keeps the alpha byte within 0–255; 0.5 truncates to 127 (0x7F), and the mask
        // drops any alpha bits in the colour.
        return ((int) (Mth.clamp(alpha, 0f, 1f) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Clamps to [0, 1] and applies 3x² − 2x³, flat at both ends; 0.25 maps to 0.15625.
     */
    private static float smooth(double t) {
        double x = Mth.clamp(t, 0.0, 1.0);
        return (float) (x * x * (3.0 - 2.0 * x));
    }
}
