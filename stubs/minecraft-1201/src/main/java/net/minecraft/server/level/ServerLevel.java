// Stand-in for Minecraft 1.20.1's ServerLevel: the server's level, its players, and its tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
  public ServerLevel(ResourceKey<Level> dimension, int ground) {
    super(dimension, ground);
  }

  /** players. */
  public List<ServerPlayer> m_6907_() {
    List<ServerPlayer> out = new ArrayList<>();
    for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
    return out;
  }

  /** One tick: the clocks move on and every entity ticks. */
  public void tick() {
    gameTime++;
    dayTime++;
    for (Entity e : List.copyOf(entities)) e.tick();
  }
}
