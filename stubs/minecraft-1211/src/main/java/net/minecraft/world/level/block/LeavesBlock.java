// Stand-in for Minecraft 1.21.1's LeavesBlock: leaves, which the NO_LEAVES heightmap skips.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LeavesBlock extends Block {
	public LeavesBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
