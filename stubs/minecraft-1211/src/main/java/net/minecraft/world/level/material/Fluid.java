// Stand-in for Minecraft 1.21.1's Fluid: a kind of fluid (here only none).
package net.minecraft.world.level.material;

public class Fluid {
	private final String name;
	private final FluidState defaultState;

	Fluid(String name, boolean empty) {
		this.name = name;
		this.defaultState = new FluidState(empty);
	}

	public FluidState defaultFluidState() {
		return defaultState;
	}

	@Override
	public String toString() {
		return name;
	}
}
