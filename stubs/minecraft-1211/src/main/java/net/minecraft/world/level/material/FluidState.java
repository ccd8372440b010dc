// Stand-in for Minecraft 1.21.1's FluidState: the fluid in a block, empty for most blocks.
package net.minecraft.world.level.material;

public final class FluidState {
	private final boolean empty;

	FluidState(boolean empty) {
		this.empty = empty;
	}

	public boolean isEmpty() {
		return empty;
	}
}
