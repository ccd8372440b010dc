// Stand-in for Minecraft 1.20.1's ClipContext: a ray from one point to another, and what it may hit.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
  private final Vec3 from;
  private final Vec3 to;
  private final Block block;
  private final Fluid fluid;

  public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    this.from = from;
    this.to = to;
    this.block = block;
    this.fluid = fluid;
  }

  public Vec3 from() {
    return from;
  }

  public Vec3 to() {
    return to;
  }

  /** Whether the ray stops at this block. */
  public boolean stopsAt(BlockState state) {
    if (state.isAir()) return false;
    if (!state.m_60819_().m_76178_()) return fluid != Fluid.NONE;
    return block == Block.OUTLINE || !state.m_60734_().properties().noCollision;
  }

  /** Which block shapes a clip meets. */
  public enum Block { COLLIDER, OUTLINE }

  /** Which fluids a clip meets. */
  public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
