// Stand-in for Minecraft 1.20.1's BlockState: a block in its (only) state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
  private final Block block;

  public BlockState(Block block) {
    this.block = block;
  }

  /** getBlock. */
  public Block m_60734_() {
    return block;
  }

  /** getFluidState: non-empty for a fluid block. */
  public FluidState m_60819_() {
    return block.properties().fluid ? FluidState.WATER : FluidState.EMPTY;
  }

  /** getCollisionShape. */
  public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
    return block.properties().noCollision ? VoxelShape.EMPTY : VoxelShape.BLOCK;
  }

  /** Whether this is air (the stand-in's own accessor). */
  public boolean isAir() {
    return block.properties().air;
  }

  @Override
  public String toString() {
    return "Block{" + block + "}";
  }
}
