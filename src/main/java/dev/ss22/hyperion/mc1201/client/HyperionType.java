/*
 * Draws and measures single-line label text through RimuLib's UiApi, where callers give a size as
 * a cap height and scaleFor turns it into the scale RimuLib takes. Every overload ends in width or
 * the six-argument left. The shorter overloads fill in CAP. centre and right first measure the
 * string at the same cap, shift the start x, and then draw through left.
 */
package dev.ss22.hyperion.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.api.UiApi;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws and measures Hyperion's label type through RimuLib, sized by cap height
 * (pixel {@code y} is the glyph cap line; {@code cap} is the cap height).
 */
public final class HyperionType {

    /** Pixel size of the label face at a {@code 1.0} scale. */
    public static final float LABEL_EM = 9.5f;

    /** Cap height ratio; {@code cap = LABEL_EM * scale * CAPS}. */
    public static final float CAPS = 0.7f;

    /** The standard label cap height. */
    public static final float CAP = 6.8f;

    private HyperionType() {
    }

    public static float scaleFor(float cap) {
        // Inverts cap = LABEL_EM * scale * CAPS; for the standard CAP of 6.8 this gives 6.8 / 0.7
        // / 9.5, roughly 1.023.
        return cap / CAPS / LABEL_EM;
    }

    public static float width(GuiGraphics graphics, String text) {
        return width(graphics, text, CAP);
    }

    public static float width(GuiGraphics graphics, String text, float cap) {
        // Null or empty text measures as 0 without calling RimuLib, which matches left drawing
        // nothing for it.
        return text == null || text.isEmpty() ? 0f : UiApi.measure(graphics, UiApi.Font.LABEL, text, scaleFor(cap));
    }

    public static float left(GuiGraphics graphics, String text, float x, float y, int colour) {
        return left(graphics, text, x, y, CAP, colour);
    }

    public static float left(GuiGraphics graphics, String text, float x, float y, float cap, int colour) {
        if (text == null || text.isEmpty()) return 0f;
        // RimuLib takes y at the baseline, so shift down from the cap line by the cap height.
        return UiApi.text(graphics, UiApi.Font.LABEL, text, x, y + cap, 0f, scaleFor(cap), colour);
    }

    public static void centre(GuiGraphics graphics, String text, float cx, float y, int colour) {
        centre(graphics, text, cx, y, CAP, colour);
    }

    public static void centre(GuiGraphics graphics, String text, float cx, float y, float cap, int colour) {
        // Here cx is the midpoint: a string 40 pixels wide drawn at cx 100 starts at x 80.
        left(graphics, text, cx - width(graphics, text, cap) * 0.5f, y, cap, colour);
    }

    public static void right(GuiGraphics graphics, String text, float rx, float y, int colour) {
        right(graphics, text, rx, y, CAP, colour);
    }

    public static void right(GuiGraphics graphics, String text, float rx, float y, float cap, int colour) {
        // Here rx is the right edge the text ends on, not a centre.
        left(graphics, text, rx - width(graphics, text, cap), y, cap, colour);
    }
}
