// Stand-in for Minecraft 1.20.1's MapColor: a map colour by id.
package net.minecraft.world.level.material;

public class MapColor {
  public static final MapColor NONE = new MapColor(0);
  /** COLOR_ORANGE. */
  public static final MapColor f_283750_ = new MapColor(15);
  /** COLOR_YELLOW. */
  public static final MapColor f_283832_ = new MapColor(18);
  /** COLOR_CYAN. */
  public static final MapColor f_283772_ = new MapColor(23);
  /** COLOR_BLUE. */
  public static final MapColor f_283743_ = new MapColor(25);
  /** COLOR_RED. */
  public static final MapColor f_283913_ = new MapColor(28);

  public final int id;

  private MapColor(int id) {
    this.id = id;
  }
}
