/*
 * Gives other client code one entry point to the sky program's values, adding logic only for
 * cover. All other calls pass straight through to HyperionSkyProgram.
 */
package dev.ss22.hyperion.mc1211n.client;

import dev.ss22.hyperion.mc1211n.client.sky.HyperionLook;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import net.minecraft.world.phys.Vec3;

/**
 * Client-side facade onto the sky program: cover, day time, sky darkening and cloud colour all
 * come from {@link HyperionSkyProgram}.
 */
public final class HyperionSky {

    private HyperionSky() {
    }

    /** How strongly the sky is covered: the larger of the current look's cover and the space ramp. */
    public static float cover() {
        HyperionLook look = HyperionSkyProgram.current();
        // A null look counts as no cover, not an error.
        float inProgram = look == null ? 0 : look.cover();
        // Space still counts as cover when no look is active.
        return Math.max(inProgram, HyperionSkyProgram.space(0));
    }

    /** The overworld day time the sky program shows for the given time. */
    public static long dayTime(long gameTime) {
        // Always delegates to HyperionSkyProgram.dayTime with the given time.
        return HyperionSkyProgram.dayTime(gameTime);
    }

    /** The sky darkening the sky program asks for. */
    public static float skyDarken(float partialTick) {
        return HyperionSkyProgram.skyDarken(partialTick);
    }

    /** The cloud tint from the sky program, given the vanilla colour. */
    public static Vec3 cloudColor(Vec3 fallback) {
        // The vanilla colour is passed through, so the sky program can return it when it has no
        // tint of its own.
        return HyperionSkyProgram.cloudColor(fallback);
    }
}
