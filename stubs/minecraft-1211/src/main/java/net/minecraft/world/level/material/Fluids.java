// Stand-in for Minecraft 1.21.1's Fluids: the empty fluid (no block here holds a fluid).
package net.minecraft.world.level.material;

public final class Fluids {
	public static final Fluid EMPTY = new Fluid("empty", true);

	private Fluids() {
	}
}
