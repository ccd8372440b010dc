// Stand-in for Brigadier's StringReader: a cursor over the command input that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
  private final String string;
  private int cursor;

  public StringReader(String string) {
    this.string = string;
  }

  public String getString() {
    return string;
  }

  public int getCursor() {
    return cursor;
  }

  public void setCursor(int cursor) {
    this.cursor = cursor;
  }

  public boolean canRead() {
    return cursor < string.length();
  }

  public char peek() {
    return string.charAt(cursor);
  }

  public void skip() {
    cursor++;
  }

  /** Reads up to the next space (or the end); the space itself is left unread. */
  public String readWord() {
    int start = cursor;
    while (canRead() && peek() != ' ') cursor++;
    return string.substring(start, cursor);
  }

  /** Reads a float made of digits, '.', '-' and '+'; the cursor stays put on failure. */
  public float readFloat() throws CommandSyntaxException {
    int start = cursor;
    while (canRead() && "0123456789.-+".indexOf(peek()) >= 0) cursor++;
    String text = string.substring(start, cursor);
    if (text.isEmpty()) throw new CommandSyntaxException("Expected float", string, start);
    try {
      return Float.parseFloat(text);
    } catch (NumberFormatException e) {
      cursor = start;
      throw new CommandSyntaxException("Invalid float '" + text + "'", string, start);
    }
  }
}
