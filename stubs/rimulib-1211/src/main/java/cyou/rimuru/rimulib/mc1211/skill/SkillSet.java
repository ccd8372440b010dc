// Stand-in for Rimulib's SkillSet (1.21.1): a mod's set of skills (one item's menu, e.g. the Stellar Remote),
// and the registries of all sets: by namespace (every skill of the namespace, in key-slot order), each
// skill's owning set, each skill's key slot. A set's casters receive a player's casts with the player's tuning.
package cyou.rimuru.rimulib.mc1211.skill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SkillSet {
	private static final Map<String, List<Skill>> BY_NAMESPACE = new HashMap<>();
	private static final Map<Skill, SkillSet> OWNER = new HashMap<>();
	private static final Map<Skill, Integer> INDEX = new HashMap<>();
	private static final Map<Skill, Caster<Skill>> CASTERS = new HashMap<>();
	private static final List<SkillSet> SETS = new ArrayList<>();

	public final ResourceLocation id;
	/** The skills shown, in order: a read-only view of the set's rows. */
	public List<Skill> skills;
	/** A hidden set has no menu page. */
	public boolean hidden;
	private final List<Skill> rows = new ArrayList<>();
	/** Casts the skills that were joined without their own caster. */
	private final Caster<Skill> caster;

	private SkillSet(ResourceLocation id, boolean hidden, Caster<Skill> caster) {
		this.id = id;
		this.hidden = hidden;
		this.caster = caster;
		this.skills = Collections.unmodifiableList(rows);
	}

	/** Registers a set with its skills, all cast through the caster. */
	@SuppressWarnings("unchecked")
	public static synchronized <S extends Skill> SkillSet register(ResourceLocation id, boolean hidden, Caster<S> caster,
			List<S> skills) {
		for (SkillSet s : SETS) {
			if (s.id.equals(id)) {
				throw new IllegalStateException("Skill set " + id + " is already registered");
			}
		}
		SkillSet set = new SkillSet(id, hidden, (Caster<Skill>) (Caster<?>) caster);
		SETS.add(set);
		set.extend(skills.toArray(new Skill[0]), set.caster);
		return set;
	}

	public String namespace() {
		return id.getNamespace();
	}

	/** The translation key of a skill's key mapping. */
	public String keyName(Skill skill) {
		return "key." + id.getNamespace() + "." + id.getPath() + "." + skill.id();
	}

	/** Adds skills at the end of the set, cast through the caster. */
	@SuppressWarnings("unchecked")
	public <S extends Skill> void extend(S[] added, Caster<S> caster) {
		synchronized (SkillSet.class) {
			List<Skill> all = BY_NAMESPACE.computeIfAbsent(namespace(), k -> new ArrayList<>());
			for (S skill : added) {
				if (OWNER.containsKey(skill)) {
					throw new IllegalStateException("Skill " + skill.id() + " already belongs to " + OWNER.get(skill).id);
				}
				INDEX.put(skill, all.size());
				all.add(skill);
				OWNER.put(skill, this);
				CASTERS.put(skill, (Caster<Skill>) caster);
				rows.add(skill);
			}
		}
	}

	/** The set that holds the skill, or null. */
	public static synchronized SkillSet of(Skill skill) {
		return OWNER.get(skill);
	}

	/** The skill's key slot in its namespace, or -1. */
	public static synchronized int indexOf(Skill skill) {
		return INDEX.getOrDefault(skill, -1);
	}

	/** The sets of a namespace, in registration order. */
	public static synchronized Iterable<SkillSet> all(String namespace) {
		List<SkillSet> out = new ArrayList<>();
		for (SkillSet s : SETS) {
			if (s.namespace().equals(namespace)) {
				out.add(s);
			}
		}
		return out;
	}

	/** The set with this id, or null. */
	public static synchronized SkillSet byId(ResourceLocation id) {
		for (SkillSet s : SETS) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** A client's cast request: the named skill of the named set, if the set shows it. */
	public static boolean cast(ServerPlayer player, CastRequest request) {
		SkillSet set = byId(request.set());
		if (set == null) {
			return false;
		}
		for (Skill s : set.skills) {
			if (s.id().equals(request.skill())) {
				return cast(player, s);
			}
		}
		return false;
	}

	/**
	 * A player casting a skill: refused when no set holds it or the player does not hold the set; otherwise
	 * the skill's caster gets it with the player's tuning. Returns whether the cast took place.
	 */
	public static boolean cast(ServerPlayer player, Skill skill) {
		SkillSet set;
		Caster<Skill> caster;
		synchronized (SkillSet.class) {
			set = OWNER.get(skill);
			caster = CASTERS.get(skill);
			if (caster == null && set != null) {
				caster = set.caster;
			}
		}
		if (set == null || caster == null || !SkillHolder.holds(player, set)) {
			return false;
		}
		return caster.cast(player, skill, SkillHolder.tuning(player, skill));
	}

	@Override
	public String toString() {
		return id.toString();
	}

	/** Casts a set's skill on the server; true when the cast took place, false when refused or only prepared. */
	@FunctionalInterface
	public interface Caster<S extends Skill> {
		boolean cast(ServerPlayer player, S skill, Tuning tuning);
	}
}
