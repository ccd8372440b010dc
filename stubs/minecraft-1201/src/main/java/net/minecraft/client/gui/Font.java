// Stand-in for Minecraft 1.20.1's Font: measures text as the default font's 6-pixel advance per
// character; nothing is drawn.
package net.minecraft.client.gui;

public class Font {
  /** width: the text's width in GUI pixels. */
  public int m_92895_(String text) {
    return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
  }
}
