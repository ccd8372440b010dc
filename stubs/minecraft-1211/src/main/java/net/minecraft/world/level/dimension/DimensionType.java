// Stand-in for Minecraft 1.21.1's DimensionType: how a dimension keeps time; timeOfDay gives how far
// the sun is round (0 at noon, 0.25 at sunset, 0.5 at midnight, 0.75 at sunrise).
package net.minecraft.world.level.dimension;

public class DimensionType {
	public static final DimensionType OVERWORLD = new DimensionType();

	public float timeOfDay(long dayTime) {
		double f = (dayTime / 24000.0 - 0.25) % 1.0;
		return (float) (f < 0 ? f + 1 : f);
	}
}
