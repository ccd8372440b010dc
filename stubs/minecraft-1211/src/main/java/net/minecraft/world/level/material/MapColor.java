// Stand-in for Minecraft 1.21.1's MapColor: the map colours blocks declare.
package net.minecraft.world.level.material;

public final class MapColor {
	public static final MapColor NONE = new MapColor(0, 0);
	public static final MapColor GRASS = new MapColor(1, 0x7FB238);
	public static final MapColor DIRT = new MapColor(10, 0x976D4D);
	public static final MapColor STONE = new MapColor(11, 0x707070);
	public static final MapColor WATER = new MapColor(12, 0x4040FF);
	public static final MapColor PLANT = new MapColor(7, 0x007C00);
	public static final MapColor NETHER = new MapColor(35, 0x700200);
	public static final MapColor COLOR_BLACK = new MapColor(29, 0x191919);
	public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
	public static final MapColor COLOR_ORANGE = new MapColor(15, 0xD87F33);
	public static final MapColor COLOR_YELLOW = new MapColor(18, 0xE5E533);
	public static final MapColor COLOR_CYAN = new MapColor(23, 0x4C7F99);
	public static final MapColor COLOR_BLUE = new MapColor(25, 0x334CB2);
	public static final MapColor SAND = new MapColor(2, 0xF7E9A3);

	public final int id;
	public final int col;

	private MapColor(int id, int col) {
		this.id = id;
		this.col = col;
	}
}
