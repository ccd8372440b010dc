// Stand-in for Minecraft 1.20.1's Heightmap: the kinds of column height a level answers.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
  public enum Types {
    /** Any block but air. */
    WORLD_SURFACE,
    /** Blocks that stop movement, and fluids. */
    MOTION_BLOCKING,
    /** As MOTION_BLOCKING, leaves left out. */
    MOTION_BLOCKING_NO_LEAVES;

    /** Whether the block counts for this heightmap (the stand-in's own test). */
    public boolean counts(BlockState state) {
      if (state.isAir()) return false;
      if (this == WORLD_SURFACE) return true;
      boolean blocks = !state.m_60734_().properties().noCollision || !state.m_60819_().m_76178_();
      return blocks && (this == MOTION_BLOCKING || !state.m_60734_().properties().leaves);
    }
  }
}
