// Stand-in for Rimulib's ClientSkills (1.21.1): which skill of each set the client has selected, and
// casting it: the selected skill is asked of the server, which casts it with the player's tuning.
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1211.skill.CastRequest;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientSkills {
	private static final Map<SkillSet, Skill> SELECTED = new ConcurrentHashMap<>();

	private ClientSkills() {
	}

	/** Selects a skill in its set; a skill in no set is ignored. */
	public static void select(Skill skill) {
		SkillSet set = SkillSet.of(skill);
		if (set != null) SELECTED.put(set, skill);
	}

	/** The set's selected skill, or null. */
	public static Skill selected(SkillSet set) {
		return set == null ? null : SELECTED.get(set);
	}

	/** Asks the server to cast the set's selected skill; false when none is selected or not connected. */
	public static boolean cast(SkillSet set) {
		Skill skill = selected(set);
		if (skill == null || !RimuNetClient.canSend(CastRequest.PACKET)) return false;
		RimuNetClient.sendToServer(new CastRequest(set.id, skill.id()));
		return true;
	}
}
