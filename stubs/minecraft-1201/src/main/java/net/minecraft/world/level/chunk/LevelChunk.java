// Stand-in for Minecraft 1.20.1's LevelChunk: a 16x16 column of a level, by chunk coordinates.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
  public final Level level;
  public final int x, z;

  public LevelChunk(Level level, int x, int z) {
    this.level = level;
    this.x = x;
    this.z = z;
  }
}
