/*
 * Draws and measures label text through UiApi by cap height rather than by raw scale. scaleFor
 * turns a cap height into UiApi's scale, and width measures at that scale. left is the one drawing
 * path; centre and right reach it after moving x back by half or all of the measured width.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.api.UiApi;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Label text drawn and measured by cap height rather than by font scale.
 */
public final class HyperionType {

    /** The label font's em, in gui units at scale 1. */
    public static final float LABEL_EM = 9.5f;

    /** The label font's cap height as a fraction of its em. */
    public static final float CAPS = 0.7f;

    /** The cap height the rail draws at by default. */
    public static final float CAP = 6.8f;

    private HyperionType() {
    }

    /**
     * The scale that sets a string's caps to the given cap height.
     */
    public static float scaleFor(float size) {
        // Dividing by CAPS gives the em that has this cap height, and dividing by LABEL_EM turns
        // that into a scale; for the default 6.8 that is 6.8 / 0.7 ≈ 9.714, then / 9.5 ≈ 1.023.
        return (size / CAPS) / LABEL_EM;
    }

    /** The advance of a string at the rail's size. */
    public static float width(GuiGraphics g, String text) {
        return width(g, text, CAP);
    }

    /** The advance of a string at a given cap height. */
    public static float width(GuiGraphics g, String text, float size) {
        // Null or empty text measures as zero, so centre and right then place at cx or rx, and
        // left draws nothing.
        if (text == null || text.isEmpty()) return 0f;
        return UiApi.measure(g, UiApi.Font.LABEL, text, scaleFor(size));
    }

    /** Draw a string starting at x at the rail's size. */
    public static float left(GuiGraphics g, String text, float x, float y, int color) {
        return left(g, text, x, y, CAP, color);
    }

    /** Draw a string starting at x, sized by cap height. */
    public static float left(GuiGraphics g, String text, float x, float y, float size,
                             int color) {
        if (text == null || text.isEmpty()) return 0f;
        // UiApi receives y plus the cap height as its y, so the caller keeps the same y
        // at any size; UiApi's returned advance is passed back.
        return UiApi.text(g, UiApi.Font.LABEL, text, x, y + size, 0f, scaleFor(size), color);
    }

    /** Draw a string centred on cx at the rail's size. */
    public static void centre(GuiGraphics g, String text, float cx, float y, int color) {
        centre(g, text, cx, y, CAP, color);
    }

    /** Draw a string centred on cx at a given cap height. */
    public static void centre(GuiGraphics g, String text, float cx, float y, float size,
                              int color) {
        // For a string 40 units wide and cx 100, drawing starts at x 80.
        left(g, text, cx - width(g, text, size) * 0.5f, y, size, color);
    }

    /** Draw a string flush with rx at the rail's size. */
    public static void right(GuiGraphics g, String text, float rx, float y, int color) {
        right(g, text, rx, y, CAP, color);
    }

    /** Draw a string flush with rx at a given cap height. */
    public static void right(GuiGraphics g, String text, float rx, float y, float size,
                             int color) {
        left(g, text, rx - width(g, text, size), y, size, color);
    }
}
