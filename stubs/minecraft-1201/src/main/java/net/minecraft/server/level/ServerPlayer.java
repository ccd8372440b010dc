// Stand-in for Minecraft 1.20.1's ServerPlayer: a player on the server, with a permission level.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
  private int permissionLevel;

  public ServerPlayer(ServerLevel level, UUID uuid, String name, int permissionLevel) {
    super(level, uuid, name);
    this.permissionLevel = permissionLevel;
  }

  public ServerLevel serverLevel() {
    return (ServerLevel) level;
  }

  /** The operator level: 0 for a plain player, 2 to 4 for operators. */
  public int permissionLevel() {
    return permissionLevel;
  }

  public boolean hasPermissions(int level) {
    return permissionLevel >= level;
  }
}
