// Stand-in for Rimulib's SkillKeys (1.20.1): the key mapping of each skill. bind() gives every
// skill of a set that has none a key of its own, named by the set's key name, on the set's default
// keys in slot order (B, V, M, then unbound); rebind() moves a skill's key.
package cyou.rimuru.rimulib.mc1201.client.magic;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;

public final class SkillKeys {
  /** The default keys of a set's first skills, by GLFW code: B, V, M. */
  private static final int[] DEFAULTS = {66, 86, 77};

  private static final Map<Skill, KeyMapping> KEYS = new HashMap<>();
  private static final Map<KeyMapping, Skill> SKILLS = new HashMap<>();

  private SkillKeys() {}

  /** The skill's key mapping, or null when it has none. */
  public static synchronized KeyMapping of(Skill skill) {
    return KEYS.get(skill);
  }

  /** Binds the skill's key to another key. */
  public static synchronized void rebind(Skill skill, InputConstants.Key key) {
    KeyMapping mapping = KEYS.get(skill);
    if (mapping == null) return;
    mapping.m_90848_(key);
    KeyMapping.m_90854_();
  }

  /** Gives each skill of the set that has no key one, in the category of the set's namespace. */
  public static synchronized void bind(SkillSet set) {
    int slot = 0;
    for (Skill skill : set.skills) {
      if (!KEYS.containsKey(skill)) {
        int code = slot < DEFAULTS.length ? DEFAULTS[slot] : -1;
        KeyMapping mapping = new KeyMapping(set.keyName(skill), InputConstants.Type.KEYSYM, code, "key.categories." + set.namespace());
        KEYS.put(skill, mapping);
        SKILLS.put(mapping, skill);
      }
      slot++;
    }
  }
}
