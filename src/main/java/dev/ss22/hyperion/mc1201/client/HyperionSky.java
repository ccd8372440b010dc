/*
 * Forwards vanilla's sky hooks to HyperionSkyProgram. Day time, sky darkening and cloud colour
 * pass straight through, while cover takes the larger of the current look's cover and space(0f).
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.client.sky.HyperionLook;
import dev.ss22.hyperion.mc1201.client.sky.HyperionSkyProgram;

import net.minecraft.world.phys.Vec3;

/**
 * Hooks that hand vanilla's sky fade, day time, darkening and cloud colour to the sky program.
 */
public final class HyperionSky {
    private HyperionSky() {
    }

    /** How much the sky is covered, by the current look or by space. */
    public static float cover() {
        HyperionLook look = HyperionSkyProgram.current();
        // With no current look, only space(0f) counts.
        return Math.max(look == null ? 0f : look.cover(), HyperionSkyProgram.space(0f));
    }

    public static long dayTime(long vanilla) {
        return HyperionSkyProgram.dayTime(vanilla);
    }

    public static float skyDarken(float partialTick) {
        return HyperionSkyProgram.skyDarken(partialTick);
    }

    public static Vec3 cloudColor(Vec3 vanilla) {
        return HyperionSkyProgram.cloudColor(vanilla);
    }
}
