// Stand-in for Brigadier's CommandSyntaxException: a parse or command error with the input position.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
  private final String text;
  private final String input;
  private final int cursor;

  public CommandSyntaxException(String text, String input, int cursor) {
    super(text, null, false, false);
    this.text = text;
    this.input = input;
    this.cursor = cursor;
  }

  /** The bare error text, without the position. */
  public String getRawMessage() {
    return text;
  }

  /** The text plus where it happened, e.g. "Unknown command at position 13: ss22hyperion <--[HERE]". */
  @Override
  public String getMessage() {
    if (input == null || cursor < 0) return text;
    return text + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
  }
}
