// Stand-in for Rimulib's ClientSkills (1.20.1): which skill of each set the client has selected.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

public final class ClientSkills {
  private static final Map<SkillSet, Skill> SELECTED = new HashMap<>();

  private ClientSkills() {}

  /** Selects the skill in its set; a skill in no set selects nothing. */
  public static synchronized void select(Skill skill) {
    SkillSet set = SkillSet.of(skill);
    if (set != null) SELECTED.put(set, skill);
  }

  /** The set's selected skill, or null. */
  public static synchronized Skill selected(SkillSet set) {
    return SELECTED.get(set);
  }
}
