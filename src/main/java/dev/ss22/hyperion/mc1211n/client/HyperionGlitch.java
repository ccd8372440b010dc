/*
 * Draws one frame of a full-screen glitch overlay from a seed and a start time, using only the GUI
 * fill calls. Each frame is rebuilt from a Random seeded by the seed and the whole tick, so every
 * frame within one tick looks the same, and a new tick gives a new pattern. The colours come from
 * the radius through HyperionVisuals, and one fade envelope scales the alpha of every layer.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * A full-screen glitch overlay for the thirty ticks after a start time: a dim ember wash,
 * scanlines, torn slices, a bright band and scattered sparks, fading in and out.
 */
public final class HyperionGlitch {
    /**
     * Each colour has a zero alpha byte, so argb() can OR the computed alpha into the top byte.
     */
    private static final int WHITE = 0x00FFFFFF, WARM = 0x00FFE0B0, AMBER = 0x00FF9A3A,
            EMBER = 0x00FF6A20, DARK = 0x000A0500;
    /** Ticks the overlay lasts. */
    private static final float SPAN = 30f;

    private HyperionGlitch() {}

    /**
     * Draws one glitch frame for an overlay that began at {@code start}. {@code radius} picks the
     * tint colours; the pattern is reseeded every tick.
     */
    public static void render(GuiGraphics graphics, int w, int h, float now, int start, int seed, double radius) {
        // Tint colours are fetched before the time check, so they are computed even on frames that
        // return early.
        int rim = HyperionVisuals.rimFor(radius);
        int blaze = HyperionVisuals.blazeFor(radius), ember = HyperionVisuals.emberFor(radius);
        float local = now - start;
        if (local < 0 || local > SPAN) return;
        // Ramps in over the first 2 ticks and out between ticks 19 and 30 of the span.
        float fade = HyperionVisuals.smooth(local / 2f) * (1f - HyperionVisuals.smooth((local - 19f) / 11f));
        if (fade <= 0.01f) return;
        // Shifting the seed left by 20 bits keeps it apart from the tick count in the low bits.
        // Draw calls must keep their order, or the pattern for a given seed and tick changes.
        Random r = new Random(((long) seed << 20) ^ (int) local);
        // Dim ember wash over the whole screen.
        graphics.fill(0, 0, w, h, argb(0.085f * fade, ember));
        // Scanlines every fourth row, starting at a random offset of 0 to 3. The nextInt calls
        // here and below require w and h to be positive.
        for (int ry = r.nextInt(4); ry < h; ry += 4)
            graphics.fill(0, ry, w, ry + 1, argb((0.03f + r.nextFloat() * 0.045f) * fade, blaze));
        for (int i = 0; i < 12; i++) {
            // Slice heights run from 2 to 11 and are clipped so that they never extend below h.
            int ry = r.nextInt(h), rh = Math.min(2 + r.nextInt(10), h - ry);
            int ink = r.nextBoolean() ? DARK : blaze;
            graphics.fill(0, ry, w, ry + rh, argb((0.06f + r.nextFloat() * 0.15f) * fade, ink));
        }
        // A tinted band with a white top edge and a blaze bottom edge.
        int bandY = r.nextInt(Math.max(1, h - 30)), bandH = 16 + r.nextInt(14);
        graphics.fill(0, bandY, w, bandY + bandH, argb(0.10f * fade, rim));
        graphics.fill(0, bandY, w, bandY + 1, argb(0.55f * fade, WHITE));
        graphics.fill(0, bandY + bandH - 1, w, bandY + bandH, argb(0.30f * fade, blaze));
        // Scattered sparks.
        for (int i = 0; i < 90; i++) {
            int sx = r.nextInt(w), sy = r.nextInt(h), s = 1 + r.nextInt(2);
            int c = r.nextBoolean() ? (r.nextBoolean() ? WHITE : rim) : ember;
            graphics.fill(sx, sy, sx + s, sy + s, argb((0.25f + r.nextFloat() * 0.5f) * fade, c));
        }
    }

    private static int argb(float a, int rgb) {
        // Clamps alpha to 0..1 before scaling, so an alpha of 0.5 becomes 127 (0x7F) in the top
        // byte.
        return ((int) (Mth.clamp(a, 0f, 1f) * 255f) << 24) | (rgb & 0x00FFFFFF);
    }
}
