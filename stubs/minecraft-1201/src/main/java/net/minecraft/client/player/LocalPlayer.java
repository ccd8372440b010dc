// Stand-in for Minecraft 1.20.1's LocalPlayer: the client's own player. In the stand-in game it is
// joined to the server's player: sync() takes that player's place, look and effects, as the game's
// connection keeps them in step.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
  private final ServerPlayer server;

  public LocalPlayer(ClientLevel level, ServerPlayer server) {
    super(level, server.m_20148_(), server.name());
    this.server = server;
    sync();
  }

  /** The server's player this one is joined to. */
  public ServerPlayer server() {
    return server;
  }

  /** Takes the server player's place and look. */
  public void sync() {
    setPos(server.m_20185_(), server.m_20186_(), server.m_20189_());
    setRot(server.m_146908_(), server.m_146909_());
  }

  @Override
  public boolean m_21023_(MobEffect effect) {
    return server.m_21023_(effect);
  }
}
