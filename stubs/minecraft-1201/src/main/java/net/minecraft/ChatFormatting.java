// Stand-in for Minecraft 1.20.1's ChatFormatting: the chat colours the mod names, with their
// formatting code (after §) and RGB colour.
package net.minecraft;

public enum ChatFormatting {
  DARK_RED('4', 0xAA0000),
  GOLD('6', 0xFFAA00),
  BLUE('9', 0x5555FF),
  AQUA('b', 0x55FFFF),
  YELLOW('e', 0xFFFF55);

  private final char code;
  private final Integer color;

  ChatFormatting(char code, Integer color) {
    this.code = code;
    this.color = color;
  }

  /** getChar */
  public char m_178510_() {
    return code;
  }

  /** getColor: the RGB colour, null for a format that is no colour. */
  public Integer m_126665_() {
    return color;
  }
}
