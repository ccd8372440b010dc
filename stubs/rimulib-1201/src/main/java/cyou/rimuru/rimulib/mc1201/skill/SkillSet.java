// Stand-in for Rimulib's SkillSet (1.20.1): a mod's set of skills under its namespace, with the caster
// that runs them on the server. The registry is static: every skill of a namespace in order
// (BY_NAMESPACE, whose position is the skill's key slot, INDEX) and the set owning each skill (OWNER).
// A set keeps its skills in rows and shows them through skills, a read-only view of rows.
package cyou.rimuru.rimulib.mc1201.skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

public final class SkillSet {
  /** Runs a skill for a player with the player's tuning; false when the cast was refused. */
  @FunctionalInterface
  public interface Caster<S extends Skill> {
    boolean cast(ServerPlayer player, S skill, Tuning tuning);
  }

  private static final Map<String, List<Skill>> BY_NAMESPACE = new HashMap<>();
  private static final Map<Skill, SkillSet> OWNER = new HashMap<>();
  private static final Map<Skill, Integer> INDEX = new HashMap<>();
  private static final Map<String, List<SkillSet>> SETS = new LinkedHashMap<>();

  public final String id;
  public boolean hidden;
  public List<Skill> skills;
  private final String namespace;
  private final List<Skill> rows;
  private final Caster<Skill> caster;
  private final Map<Skill, Caster<Skill>> casters = new HashMap<>();

  private SkillSet(String namespace, String id, Caster<Skill> caster) {
    this.namespace = namespace;
    this.id = id;
    this.caster = caster;
    this.rows = new ArrayList<>();
    this.skills = Collections.unmodifiableList(rows);
  }

  /** Registers a set of skills under a namespace, run by the caster; a set already registered is returned as is. */
  public static synchronized SkillSet register(String namespace, String id, Caster<Skill> caster, Skill... skills) {
    for (SkillSet have : SETS.getOrDefault(namespace, List.of())) if (have.id.equals(id)) return have;
    SkillSet set = new SkillSet(namespace, id, caster);
    SETS.computeIfAbsent(namespace, k -> new ArrayList<>()).add(set);
    set.add(skills, caster);
    return set;
  }

  private void add(Skill[] added, Caster<Skill> by) {
    List<Skill> all = BY_NAMESPACE.computeIfAbsent(namespace, k -> new ArrayList<>());
    for (Skill s : added) {
      if (OWNER.containsKey(s)) continue;
      rows.add(s);
      INDEX.put(s, all.size());
      all.add(s);
      OWNER.put(s, this);
      casters.put(s, by);
    }
  }

  /** The set that owns the skill, or null. */
  public static synchronized SkillSet of(Skill skill) {
    return OWNER.get(skill);
  }

  /** The skill's key slot in its namespace, or -1. */
  public static synchronized int indexOf(Skill skill) {
    return INDEX.getOrDefault(skill, -1);
  }

  /** Every set registered under a namespace. */
  public static synchronized Iterable<SkillSet> all(String namespace) {
    return List.copyOf(SETS.getOrDefault(namespace, List.of()));
  }

  public String namespace() {
    return namespace;
  }

  /** Adds skills from another mod to this set, run by that mod's caster. */
  public synchronized void extend(Skill[] added, Caster<Skill> by) {
    synchronized (SkillSet.class) {
      add(added, by);
    }
  }

  /** The translation key a skill's key mapping is named by. */
  public String keyName(Skill skill) {
    return "key." + namespace + "." + skill.id();
  }

  /**
   * A player casts a skill: only a skill shown in its set, only while holding the set's item; the
   * skill's caster (the set's own, or the one that extended it) runs it with the player's power,
   * kept within the skill's range, and speed. False when refused.
   */
  public static boolean cast(ServerPlayer player, Skill skill, float power, float speed) {
    SkillSet set;
    Caster<Skill> by;
    synchronized (SkillSet.class) {
      set = OWNER.get(skill);
      by = set == null ? null : set.casters.getOrDefault(skill, set.caster);
    }
    if (set == null || !set.skills.contains(skill) || !SkillHolder.holds(player, set)) return false;
    Power range = skill.power();
    float tuned = range == null ? power : range.clamp(power);
    return by.cast(player, skill, new Tuning(tuned, Float.POSITIVE_INFINITY, speed));
  }

  @Override
  public String toString() {
    return namespace + ":" + id;
  }
}
