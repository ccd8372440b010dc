// Stand-in for Minecraft 1.21.1's Font: a fixed-advance font (6 units a character) that measures text;
// GuiGraphics keeps what is drawn with it.
package net.minecraft.client.gui;

public class Font {
	public int width(String text) {
		return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
	}
}
