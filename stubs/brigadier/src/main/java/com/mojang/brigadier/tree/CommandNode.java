// Stand-in for Brigadier's CommandNode: one node of the command tree, with its children, command and requirement.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
  private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
  private final Predicate<S> requirement;
  private Command<S> command;

  protected CommandNode(Command<S> command, Predicate<S> requirement) {
    this.command = command;
    this.requirement = requirement;
  }

  public abstract String getName();

  /**
   * Reads this node's part of the input at the reader's cursor, putting an argument's value into
   * arguments. Returns false (cursor unchanged) when a literal does not match; throws when an
   * argument's text is malformed.
   */
  public abstract boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

  public Command<S> getCommand() {
    return command;
  }

  /** False when the requirement rejects the source, which hides the node from it. */
  public boolean canUse(S source) {
    return requirement.test(source);
  }

  public Collection<CommandNode<S>> getChildren() {
    return children.values();
  }

  public CommandNode<S> getChild(String name) {
    return children.get(name);
  }

  /** Adds a child; a child with the same name is merged (its command replaced, children added). */
  public void addChild(CommandNode<S> node) {
    CommandNode<S> existing = children.get(node.getName());
    if (existing == null) {
      children.put(node.getName(), node);
      return;
    }
    if (node.command != null) existing.command = node.command;
    for (CommandNode<S> grandchild : node.getChildren()) existing.addChild(grandchild);
  }
}
