/*
 * Provides the M key two ways: rawKey polls GLFW directly, while attach builds a KeyMapping on
 * that keycode and registers it with SkillKeys in both directions for HyperionSkill.INSTANCE.
 * attach takes its category from a key that another skill in the same SkillSet already has, so it
 * returns null until such a key exists. It also depends on SkillKeys having private static maps
 * named KEYS and SKILLS.
 */
package dev.ss22.hyperion.mc1201.client;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionSkill;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * The {@code M} key SS-22 Hyperion binds, and its filing with RimuLib's skill key system.
 */
final class RemoteKey {

    /** {@code GLFW_KEY_M}: the keycode the key is bound to and read raw from. */
    private static final int KEY = GLFW.GLFW_KEY_M;

    /** The {@code M} key's translation name. */
    private static final String KEY_NAME = "key.keyboard.m";

    private RemoteKey() {
    }

    /**
     * Whether {@code M} is held, read straight from GLFW on the current context rather than
     * through a keybind.
     */
    static boolean rawKey() {
        long window = GLFW.glfwGetCurrentContext();
        // With no current GL context the handle is 0 and the key reads as not held.
        return window != 0L && GLFW.glfwGetKey(window, KEY) == GLFW.GLFW_PRESS;
    }

    /** {@code M}'s {@link InputConstants.Key}, looked up by name, else by keycode. */
    static InputConstants.Key key() {
        try {
            InputConstants.Key key = InputConstants.m_84851_(KEY_NAME);
            if (key != null) return key;
        } catch (RuntimeException ignored) {
            // Unknown name: fall back to the keycode below.
        }
        // Reached when the name lookup returns null or throws.
        return InputConstants.Type.KEYSYM.m_84895_(KEY);
    }

    /**
     * Build the key and file it with the skill key system.
     *
     * @return the key, or {@code null} if it cannot be built.
     */
    static KeyMapping attach() {
        SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
        // A null set leaves no skills to borrow a category from, so no key is built.
        if (set == null) return null;

        // Borrow the category of the first existing key in the set.
        String group = null;
        for (Skill skill : (List<Skill>) (List) set.skills) {
            KeyMapping mapping = SkillKeys.of(skill);
            if (mapping != null) {
                group = mapping.m_90858_();
                break;
            }
        }
        // With no existing key anywhere in the set there is no category, so nothing is built or
        // filed.
        if (group == null) return null;

        KeyMapping key = new KeyMapping(set.keyName(HyperionSkill.INSTANCE), InputConstants.Type.KEYSYM, KEY, group);
        file(key);
        return key;
    }

    /**
     * File the key in {@link SkillKeys}' private {@code KEYS} and {@code SKILLS} maps,
     * through reflection.
     */
    private static void file(KeyMapping key) {
        // Writes skill-to-key first, then key-to-skill. If the second put fails, KEYS keeps the
        // new entry while SKILLS does not, and attach still returns the key.
        try {
            ((Map) field("KEYS").get(null)).put(HyperionSkill.INSTANCE, key);
            ((Map) field("SKILLS").get(null)).put(key, HyperionSkill.INSTANCE);
        } catch (ReflectiveOperationException | RuntimeException err) {
            HyperionMod.LOG.warn("SS-22 Hyperion built a key but could not file it with the Stellar Remote", err);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = SkillKeys.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
