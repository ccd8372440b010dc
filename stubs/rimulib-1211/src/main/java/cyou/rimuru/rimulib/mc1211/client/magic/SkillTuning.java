// Stand-in for Rimulib's SkillTuning (1.21.1): the power and speed this client's player has tuned a
// skill to (the player's tuning, as the server holds it); with no player, the skill's base power at speed 1.
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import net.minecraft.client.Minecraft;

public final class SkillTuning {
	private SkillTuning() {
	}

	private static Tuning of(Skill skill) {
		Minecraft mc = Minecraft.getInstance();
		return mc == null || mc.player == null ? null : SkillHolder.tuning(mc.player, skill);
	}

	public static float power(Skill skill) {
		Tuning tuning = of(skill);
		return tuning == null ? skill.power().base() : tuning.power();
	}

	public static float speed(Skill skill) {
		Tuning tuning = of(skill);
		return tuning == null ? 1.0f : tuning.speed();
	}
}
