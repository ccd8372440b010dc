// Stand-in for Minecraft 1.21.1's ClipContext: a ray from one point to another and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
	}

	public Vec3 getFrom() {
		return from;
	}

	public Vec3 getTo() {
		return to;
	}

	/** The block's collision shape: the rays the code casts pass through fluids. */
	public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
		return state.getCollisionShape(level, pos);
	}

	public enum Block {
		COLLIDER
	}

	public enum Fluid {
		NONE
	}
}
