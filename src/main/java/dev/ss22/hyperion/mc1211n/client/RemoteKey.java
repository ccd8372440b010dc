/*
 * Creates a key mapping on the M key for HyperionSkill and registers it with SkillKeys alongside
 * the mappings of the other skills in its set. attach takes its category from the first sibling
 * skill that already has a key, builds the mapping, and then file writes it into SkillKeys's
 * private maps by reflection. rawKey and key read or name the same M key without going through any
 * mapping.
 */
package dev.ss22.hyperion.mc1211n.client;

import com.mojang.blaze3d.platform.InputConstants;

import cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionSkill;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's own key on the M key, filed with the Stellar Remote's skill keys.
 */
final class RemoteKey {

    private RemoteKey() {
    }

    /** GLFW's {@code GLFW_KEY_M}. */
    private static final int KEY = GLFW.GLFW_KEY_M;

    /** The translation key of the M key. */
    private static final String KEY_NAME = "key.keyboard.m";

    /**
     * Whether the M key is held in the current context's window, read straight
     * from GLFW. False when no context is current.
     */
    static boolean rawKey() {
        long window = GLFW.glfwGetCurrentContext();
        // glfwGetCurrentContext gives 0 when no context is current on this thread, and the &&
        // keeps glfwGetKey from being called with it.
        return window != 0L && GLFW.glfwGetKey(window, KEY) == GLFW.GLFW_PRESS;
    }

    /**
     * The M key by its name, or by its keysym when the name is not taken.
     */
    static InputConstants.Key key() {
        try {
            InputConstants.Key key = InputConstants.getKey(KEY_NAME);
            if (key != null) return key;
        } catch (RuntimeException ignored) {
            // The name was not accepted; fall back to the keysym below.
        }
        return InputConstants.Type.KEYSYM.getOrCreate(KEY);
    }

    /**
     * Build the key and hand it to the Remote, or return {@code null} when the
     * skill has no set or none of its skills has a key to take a category from.
     */
    @SuppressWarnings("unchecked")
    static KeyMapping attach() {
        SkillSet skills = SkillSet.of(HyperionSkill.INSTANCE);
        if (skills == null) return null;

        // Use the category of the set's existing skill keys so the Remote groups it with them.
        String category = null;
        // The raw cast lets the set's list be walked as Skill elements; the first skill that has a
        // mapping decides the category, and the rest are not looked at.
        for (Skill skill : (List<Skill>) (List) skills.skills) {
            KeyMapping existing = SkillKeys.of(skill);
            if (existing != null) {
                category = existing.getCategory();
                break;
            }
        }
        // With no sibling mapping there is no category to share, so nothing is built or filed.
        if (category == null) return null;

        KeyMapping key = new KeyMapping(skills.keyName(HyperionSkill.INSTANCE),
                InputConstants.Type.KEYSYM, KEY, category);
        // A failed filing is only logged, so the mapping is still returned even when SkillKeys
        // does not hold it.
        file(key);
        return key;
    }

    /**
     * File the key in {@link SkillKeys}'s private {@code KEYS} and {@code SKILLS}
     * maps, as though it had been built there. Failure is logged.
     */
    @SuppressWarnings("unchecked")
    private static void file(KeyMapping key) {
        try {
            ((Map<Object, Object>) field("KEYS").get(null)).put(HyperionSkill.INSTANCE, key);
            ((Map<Object, Object>) field("SKILLS").get(null)).put(key, HyperionSkill.INSTANCE);
        } catch (ReflectiveOperationException | RuntimeException e) {
            HyperionMod.LOG.warn("SS-22 Hyperion built a key but could not file it"
                    + " with the Stellar Remote", e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on SkillKeys itself, and setAccessible is
        // needed because both maps are private; file catches a failure in either step.
        Field field = SkillKeys.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
