// Stand-in for Rimulib's Power (1.20.1): the power range of a skill: least, most, default, whether the
// player may tune it, and the skill's reach at power 1.
package cyou.rimuru.rimulib.mc1201.skill;

public record Power(float min, float max, float base, boolean tunable, float reach) {
  /** The power a player asked for, kept within the range (the default when it cannot be tuned). */
  public float clamp(float asked) {
    if (!tunable || Float.isNaN(asked)) return base;
    return Math.max(min, Math.min(max, asked));
  }
}
