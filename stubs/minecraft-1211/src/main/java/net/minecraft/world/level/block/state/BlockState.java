// Stand-in for Minecraft 1.21.1's BlockState: a block in the world (the stand-in's blocks have one state each).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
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

	public boolean is(Block other) {
		return block == other;
	}

	public boolean isAir() {
		return block.properties().isAir;
	}

	public FluidState getFluidState() {
		return block instanceof LiquidBlock liquid ? liquid.fluid().defaultFluidState() : Fluids.EMPTY.defaultFluidState();
	}

	public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
		return block.properties().hasCollision ? Shapes.block() : Shapes.empty();
	}

	/** Whether entities collide with it (what the motion-blocking heightmaps count). */
	public boolean blocksMotion() {
		return block.properties().hasCollision;
	}

	public boolean requiresCorrectToolForDrops() {
		return block.properties().requiresCorrectToolForDrops;
	}

	@Override
	public String toString() {
		return block.toString();
	}
}
