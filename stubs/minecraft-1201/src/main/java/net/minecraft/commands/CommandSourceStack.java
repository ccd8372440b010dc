// Stand-in for Minecraft 1.20.1's CommandSourceStack: who runs a command (a player, or the server) and
// at which permission level; feedback goes to that player's chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
  private final ServerPlayer player;
  private final ServerLevel level;
  private final int permission;

  /** A player's source, at the player's permission level. */
  public CommandSourceStack(ServerPlayer player) {
    this(player, player.serverLevel(), player.permissionLevel());
  }

  public CommandSourceStack(ServerPlayer player, ServerLevel level, int permission) {
    this.player = player;
    this.level = level;
    this.permission = permission;
  }

  /** hasPermission. */
  public boolean m_6761_(int level) {
    return permission >= level;
  }

  /** sendSuccess: to the source's chat; a broadcast also reaches the other operators, as "[Name: text]". */
  public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
    Component text = message.get();
    if (player != null) player.m_5661_(text, false);
    if (!broadcastToOps || level == null) return;
    String who = player == null ? "Server" : player.name();
    for (ServerPlayer op : level.m_6907_()) {
      if (op != player && op.hasPermissions(2)) {
        op.m_5661_(Component.m_237113_("[" + who + ": " + text.getString() + "]"), false);
      }
    }
  }

  /** sendFailure: an error line to the source's chat. */
  public void sendFailure(Component message) {
    if (player != null) player.m_5661_(message, false);
  }
}
