// Stand-in for Rimulib's SkillHolder (1.21.1): which skill sets a player holds and the player's tuning of each
// skill. Kept by player UUID, so a client's player reads the same.
package cyou.rimuru.rimulib.mc1211.skill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class SkillHolder {
	private static final Map<UUID, Set<SkillSet>> HELD = new HashMap<>();
	private static final Map<UUID, Map<Skill, Tuning>> TUNING = new HashMap<>();

	private SkillHolder() {
	}

	public static synchronized boolean holds(Player player, SkillSet set) {
		return player != null && set != null && HELD.getOrDefault(player.getUUID(), Set.of()).contains(set);
	}

	public static synchronized void give(Player player, SkillSet set) {
		HELD.computeIfAbsent(player.getUUID(), k -> new HashSet<>()).add(set);
	}

	/** The player's tuning of a skill: what they set, else the skill's base power at damage and speed 1. */
	public static synchronized Tuning tuning(Player player, Skill skill) {
		Tuning set = TUNING.getOrDefault(player.getUUID(), Map.of()).get(skill);
		return set != null ? set : new Tuning(skill.power().base(), 1.0F, 1.0F);
	}

	/** Sets the player's tuning of a skill, the power kept within the skill's range. */
	public static synchronized void tune(Player player, Skill skill, Tuning tuning) {
		Tuning kept = new Tuning(skill.power().clamp(tuning.power()), tuning.damage(), tuning.speed(), tuning.scale());
		TUNING.computeIfAbsent(player.getUUID(), k -> new HashMap<>()).put(skill, kept);
	}
}
