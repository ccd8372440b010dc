// Stand-in for Minecraft 1.21.1's Fluids: the vanilla fluids.
package net.minecraft.world.level.material;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid("empty", true);
	public static final Fluid WATER = new Fluid("water", false);
	public static final Fluid LAVA = new Fluid("lava", false);

	private Fluids() {
	}
}
