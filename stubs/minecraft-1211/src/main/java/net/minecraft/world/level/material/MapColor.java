// Stand-in for Minecraft 1.21.1's MapColor: the map colours blocks declare (names only; no map is drawn).
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor GRASS = new MapColor();
	public static final MapColor DIRT = new MapColor();
	public static final MapColor STONE = new MapColor();
	public static final MapColor NETHER = new MapColor();
	public static final MapColor COLOR_BLACK = new MapColor();
	public static final MapColor COLOR_RED = new MapColor();
	public static final MapColor COLOR_ORANGE = new MapColor();
	public static final MapColor COLOR_YELLOW = new MapColor();
	public static final MapColor COLOR_CYAN = new MapColor();
	public static final MapColor COLOR_BLUE = new MapColor();
	public static final MapColor SAND = new MapColor();

	private MapColor() {
	}
}
