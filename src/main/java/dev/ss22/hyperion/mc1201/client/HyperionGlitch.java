/*
 * Draws a short screen glitch around the impact clock and nothing outside the 30 clock units after
 * impact. Within that window it lays down a seeded random pattern: a warm wash, scanlines,
 * streaks, one bright band and specks. Every layer is scaled by a life envelope, and colours come
 * from the radius through HyperionVisuals.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public final class HyperionGlitch {

    private static final int WHITE = 0xFFFFFF;
    private static final int WARM = 0xFFE0B0;
    private static final int AMBER = 0xFF9A3A;
    private static final int EMBER = 0xFF6A20;
    private static final int DARK = 0x0A0500;

    /**
     * Length of the glitch window, in clock units after impact.
     */
    private static final float SPAN = 30f;

    private HyperionGlitch() {
    }

    public static void render(GuiGraphics graphics, int width, int height, float clock, int impactTicks, int seed, double radius) {
        int rim = HyperionVisuals.rimFor(radius);
        int blaze = HyperionVisuals.blazeFor(radius);
        int ember = HyperionVisuals.emberFor(radius);
        float since = clock - impactTicks;
        if (since < 0f || since > SPAN) {
            return;
        }
        // Fades in over the first 2 units and fades out from 19 to 30.
        float life = HyperionVisuals.smooth(since / 2f)
                * (1f - HyperionVisuals.smooth((since - 19f) / 11f));
        if (life <= 0.01f) {
            return;
        }

        // The seed mixes the effect seed with the whole clock unit, so the pattern holds for one
        // unit and jumps on the next.
        Random random = new Random(((long) seed << 20) ^ (int) since);

        fill(graphics, 0, 0, width, height, argb(0.085f * life, ember));

        // Draws a scanline every 4 rows, starting from a random offset of 0 to 3.
        for (int y = random.nextInt(4); y < height; y += 4) {
            fill(graphics, 0, y, width, y + 1, argb((0.03f + 0.045f * random.nextFloat()) * life, blaze));
        }

        for (int i = 0; i < 12; i++) {
            int y = random.nextInt(height);
            // Clamped so a streak never runs past the bottom edge.
            int len = Math.min(2 + random.nextInt(10), height - y);
            int ink = random.nextBoolean() ? DARK : blaze;
            fill(graphics, 0, y, width, y + len, argb((0.06f + 0.15f * random.nextFloat()) * life, ink));
        }

        // The max of 1 keeps the bound positive on screens shorter than 31 pixels.
        int bandY = random.nextInt(Math.max(1, height - 30));
        int bandH = 16 + random.nextInt(14);
        fill(graphics, 0, bandY, width, bandY + bandH, argb(0.10f * life, rim));
        fill(graphics, 0, bandY, width, bandY + 1, argb(0.55f * life, WHITE));
        fill(graphics, 0, bandY + bandH - 1, width, bandY + bandH, argb(0.30f * life, blaze));

        for (int i = 0; i < 90; i++) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            int s = 1 + random.nextInt(2);
            int ink = random.nextBoolean()
                    ? (random.nextBoolean() ? WHITE : rim)
                    : ember;
            fill(graphics, x, y, x + s, y + s, argb((0.25f + 0.5f * random.nextFloat()) * life, ink));
        }
    }

    private static void fill(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        graphics.m_280509_(x0, y0, x1, y1, color);
    }

    /**
     * Alpha is clamped to 0..1, scaled to 0..255 and placed over the low 24 colour bits. Example:
     * 0.5 gives 127.
     */
    private static int argb(float alpha, int rgb) {
        int a = (int) (Mth.m_14036_(alpha, 0f, 1f) * 255f);
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
