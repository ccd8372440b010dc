// Stand-in for Minecraft 1.21.1's Direction: the six block faces.
package net.minecraft.core;

public enum Direction {
	DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

	private final int stepX;
	private final int stepY;
	private final int stepZ;

	Direction(int stepX, int stepY, int stepZ) {
		this.stepX = stepX;
		this.stepY = stepY;
		this.stepZ = stepZ;
	}

	/** The face a ray enters through when it moves along (dx, dy, dz) on one axis. */
	public static Direction getNearest(double dx, double dy, double dz) {
		Direction best = NORTH;
		double most = -Double.MAX_VALUE;
		for (Direction d : values()) {
			double dot = dx * d.stepX + dy * d.stepY + dz * d.stepZ;
			if (dot > most) {
				most = dot;
				best = d;
			}
		}
		return best;
	}
}
