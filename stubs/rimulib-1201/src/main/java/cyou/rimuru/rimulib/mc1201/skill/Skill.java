// Stand-in for Rimulib's Skill (1.20.1): one skill of a skill set.
package cyou.rimuru.rimulib.mc1201.skill;

public interface Skill {
  /** The skill's id within its set. */
  String id();

  /** The name shown for the skill. */
  default String title() {
    return id();
  }

  /** The power range the player may tune the skill over; null when it takes no power. */
  default Power power() {
    return null;
  }
}
