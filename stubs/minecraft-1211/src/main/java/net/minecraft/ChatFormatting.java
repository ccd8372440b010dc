// Stand-in for Minecraft 1.21.1's ChatFormatting: the chat colours and the format code the code uses.
package net.minecraft;

public enum ChatFormatting {
	DARK_RED('4', 0xAA0000), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), BLUE('9', 0x5555FF), AQUA('b', 0x55FFFF),
	RED('c', 0xFF5555), YELLOW('e', 0xFFFF55), ITALIC('o', null);

	public static final char PREFIX_CODE = '\u00a7';

	private final char code;
	private final Integer color;

	ChatFormatting(char code, Integer color) {
		this.code = code;
		this.color = color;
	}

	public char getChar() {
		return code;
	}

	/** The RGB colour, or null for a format code. */
	public Integer getColor() {
		return color;
	}

	@Override
	public String toString() {
		return "" + PREFIX_CODE + code;
	}
}
