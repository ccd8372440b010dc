// Stand-in for Minecraft 1.20.1's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
  private Mth() {}

  /** floor, to int. */
  public static int m_14107_(double v) {
    int i = (int) v;
    return v < i ? i - 1 : i;
  }

  /** clamp(double). */
  public static double m_14008_(double v, double min, double max) {
    return v < min ? min : Math.min(v, max);
  }

  /** clamp(float). */
  public static float m_14036_(float v, float min, float max) {
    return v < min ? min : Math.min(v, max);
  }

  /** lerp(delta, a, b). */
  public static float m_14179_(float delta, float a, float b) {
    return a + delta * (b - a);
  }
}
