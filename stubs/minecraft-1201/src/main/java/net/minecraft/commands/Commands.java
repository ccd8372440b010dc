// Stand-in for Minecraft 1.20.1's Commands: the builders mods use, and the command dispatcher a server
// runs a player's "/..." line through, showing the player the error when the line does not parse.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
  private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

  /** literal. */
  public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
    return LiteralArgumentBuilder.literal(name);
  }

  /** argument. */
  public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
    return RequiredArgumentBuilder.argument(name, type);
  }

  public CommandDispatcher<CommandSourceStack> getDispatcher() {
    return dispatcher;
  }

  /**
   * Runs a command line (with or without its "/") for the source; a parse or command error is shown
   * to the source as the game shows it: the error, then the line up to where it went wrong.
   * Returns the command's result, or 0 when it failed.
   */
  public int performPrefixedCommand(CommandSourceStack source, String line) {
    String command = line.startsWith("/") ? line.substring(1) : line;
    try {
      return dispatcher.execute(command, source);
    } catch (CommandSyntaxException e) {
      source.sendFailure(Component.m_237113_(e.getRawMessage()));
      if (!e.getMessage().equals(e.getRawMessage())) {
        String tail = e.getMessage().substring(e.getRawMessage().length());
        String where = tail.substring(tail.indexOf(": ") + 2);
        source.sendFailure(Component.m_237113_(where));
      }
      return 0;
    }
  }
}
