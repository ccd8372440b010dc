// Stand-in for Minecraft 1.21.1's BlockHitResult: a ray's hit on a block, or its miss.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
	private final boolean miss;

	public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
		this(false, location);
	}

	private BlockHitResult(boolean miss, Vec3 location) {
		super(location);
		this.miss = miss;
	}

	public static BlockHitResult miss(Vec3 location, Direction direction, BlockPos pos) {
		return new BlockHitResult(true, location);
	}

	public Type getType() {
		return miss ? Type.MISS : Type.BLOCK;
	}
}
