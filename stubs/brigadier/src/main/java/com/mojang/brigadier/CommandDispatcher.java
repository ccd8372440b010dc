// Stand-in for Brigadier's CommandDispatcher: holds the command tree and parses and runs input against it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
  private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

  /** Adds the command to the tree (merging with one of the same name) and returns its node. */
  public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
    root.addChild(command.build());
    return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
  }

  /**
   * Walks the tree word by word (literals before arguments, nodes the source may not use skipped)
   * and runs the command of the node the input ends on.
   */
  public int execute(String input, S source) throws CommandSyntaxException {
    StringReader reader = new StringReader(input);
    Map<String, Object> arguments = new HashMap<>();
    CommandNode<S> node = root;
    while (reader.canRead()) {
      if (node != root) {
        if (reader.peek() != ' ') {
          throw new CommandSyntaxException(
              "Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
        }
        reader.skip();
      }
      node = next(node, reader, arguments, source);
    }
    if (node == root) throw new CommandSyntaxException("Unknown command", input, 0);
    if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command", input, reader.getCursor());
    return node.getCommand().run(new CommandContext<>(source, arguments));
  }

  private CommandNode<S> next(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source)
      throws CommandSyntaxException {
    int start = reader.getCursor();
    CommandSyntaxException argumentError = null;
    for (boolean literals : new boolean[] {true, false}) {
      for (CommandNode<S> child : node.getChildren()) {
        if (child instanceof LiteralCommandNode != literals || !child.canUse(source)) continue;
        try {
          if (child.parse(reader, arguments)) return child;
        } catch (CommandSyntaxException e) {
          reader.setCursor(start);
          if (argumentError == null) argumentError = e;
        }
      }
    }
    if (argumentError != null) throw argumentError;
    throw new CommandSyntaxException("Unknown command", reader.getString(), start);
  }
}
