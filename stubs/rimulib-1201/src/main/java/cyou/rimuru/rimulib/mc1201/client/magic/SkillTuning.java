// Stand-in for Rimulib's SkillTuning (1.20.1): the power and speed the client has tuned each skill
// to; a skill not tuned yet runs at its default power and speed 1.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Skill;

import java.util.HashMap;
import java.util.Map;

public final class SkillTuning {
  private static final Map<Skill, float[]> TUNED = new HashMap<>();

  private SkillTuning() {}

  /** The skill's power. */
  public static synchronized float power(Skill skill) {
    float[] tuned = TUNED.get(skill);
    if (tuned != null) return tuned[0];
    Power range = skill.power();
    return range == null ? 1f : range.base();
  }

  /** The skill's speed. */
  public static synchronized float speed(Skill skill) {
    float[] tuned = TUNED.get(skill);
    return tuned == null ? 1f : tuned[1];
  }

  /** Tunes the skill, power kept within its range. */
  public static synchronized void set(Skill skill, float power, float speed) {
    Power range = skill.power();
    TUNED.put(skill, new float[] {range == null ? power : range.clamp(power), speed});
  }
}
