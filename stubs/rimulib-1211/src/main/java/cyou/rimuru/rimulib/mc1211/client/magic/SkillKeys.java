// Stand-in for Rimulib's SkillKeys (1.21.1): the key mapping made for each skill of a set (named by the
// set's keyName, in the set's category, on the skill's default key) and the skill behind each mapping.
package cyou.rimuru.rimulib.mc1211.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class SkillKeys {
	private static final Map<Skill, KeyMapping> KEYS = new HashMap<>();
	private static final Map<KeyMapping, Skill> SKILLS = new HashMap<>();

	private SkillKeys() {
	}

	/** The skill's mapping, or null when it has none. */
	public static KeyMapping of(Skill skill) {
		return KEYS.get(skill);
	}

	/** Moves the skill's mapping to another key. */
	public static void rebind(Skill skill, InputConstants.Key key) {
		KeyMapping mapping = KEYS.get(skill);
		if (mapping == null) throw new IllegalArgumentException("No key for skill " + skill.id());
		mapping.setKey(key);
		KeyMapping.resetMapping();
	}

	/** Makes a mapping for each of the set's skills that has a default key and no mapping yet (during key registration). */
	public static void register(RegisterKeyMappingsEvent event, SkillSet set) {
		for (Skill skill : set.skills) {
			if (skill.defaultKey() < 0 || KEYS.containsKey(skill)) continue;
			KeyMapping mapping = new KeyMapping(set.keyName(skill), InputConstants.Type.KEYSYM, skill.defaultKey(), "key.categories." + set.namespace());
			KEYS.put(skill, mapping);
			SKILLS.put(mapping, skill);
			event.register(mapping);
		}
	}
}
