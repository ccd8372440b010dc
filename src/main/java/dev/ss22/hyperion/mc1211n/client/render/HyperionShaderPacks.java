/*
 * Reports once per frame whether an Iris shader pack is on. update() samples irisPackInUse() into
 * thisFrame, and active() returns that cached value, so update() must run before active() is read.
 * IrisApi is found by class name, and its getInstance and isShaderPackInUse methods are kept in
 * static fields, so the mod needs no compile-time link to Iris.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import dev.ss22.hyperion.mc1211n.HyperionMod;

import java.lang.reflect.Method;

public final class HyperionShaderPacks {

    private static boolean looked;
    private static Object api;
    private static Method inUse;
    private static boolean thisFrame;

    private HyperionShaderPacks() {}

    // Samples the shader pack state once; active() returns that answer until the next update.
    public static void update() {
        thisFrame = irisPackInUse();
    }

    public static boolean active() {
        return thisFrame;
    }

    // Iris is reached through reflection only, and looked up a single time.
    private static boolean irisPackInUse() {
        // looked is set before the attempt, so a missing class or a failed lookup leaves api null
        // for the rest of the session, and every later call returns false.
        if (!looked) {
            looked = true;
            try {
                Class<?> entry = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                Method get = entry.getMethod("getInstance");
                inUse = entry.getMethod("isShaderPackInUse");
                api = get.invoke(null);
                HyperionMod.LOG.info("SS-22 Hyperion: Iris found; the sky and the strike's light switch to textures while a shader pack is on");
            } catch (ClassNotFoundException absent) {
                api = null;
            } catch (LinkageError | ReflectiveOperationException | RuntimeException odd) {
                // The lookup failed; it is not retried, and the reason is logged.
                HyperionMod.LOG.warn("SS-22 Hyperion: couldn't ask Iris whether a shader pack is on ({}), assuming not", odd.toString());
                api = null;
            }
        }
        // inUse can be set while api stays null if getInstance fails, so both must be present
        // before asking.
        if (api == null || inUse == null) {
            return false;
        }
        try {
            return (boolean) inUse.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException oddAfterAll) {
            HyperionMod.LOG.warn("SS-22 Hyperion: asking Iris about shader packs failed ({}), not asking again", oddAfterAll.toString());
            api = null;
            return false;
        }
    }
}
