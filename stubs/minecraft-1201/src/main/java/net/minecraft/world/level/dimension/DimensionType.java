// Stand-in for Minecraft 1.20.1's DimensionType: a dimension's sky clock.
package net.minecraft.world.level.dimension;

public class DimensionType {
  /** The overworld's: its sun follows the day time. */
  public static final DimensionType OVERWORLD = new DimensionType();

  /** timeOfDay: the sun's angle as a fraction of a turn, 0 at noon (day time 6000), 0.5 at midnight. */
  public float m_63904_(long dayTime) {
    double turn = dayTime / 24000.0 - 0.25;
    return (float) (turn - Math.floor(turn));
  }
}
