// Stand-in for Minecraft 1.21.1's BlockState: a block in the world (the stand-in's blocks have one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	public boolean isAir() {
		return block.properties().isAir;
	}

	/** No block here holds a fluid. */
	public FluidState getFluidState() {
		return Fluids.EMPTY.defaultFluidState();
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return block.properties().hasCollision ? Shapes.block() : Shapes.empty();
	}

	/** Whether entities collide with it (what the motion-blocking heightmaps count). */
	public boolean blocksMotion() {
		return block.properties().hasCollision;
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
