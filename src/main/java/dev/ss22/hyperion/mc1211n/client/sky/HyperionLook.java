/*
 * Holds one frame's sky parameters as an immutable record and derives two values from them: how
 * much of the vanilla sky is covered, and whether anything needs drawing.
 */
package dev.ss22.hyperion.mc1211n.client.sky;

import net.minecraft.world.phys.Vec3;

/**
 * The Hyperion's look for one instant: how much of the vanilla sky it hides, how the
 * embers burn, where the star rides, how hard the star glows, how bright the halo rings,
 * how dark the land falls. Zeros read as "off"; {@link #visible} tells whether there is
 * anything to draw.
 */
public record HyperionLook(float night, float stars, float embers, float veil,
                           float halo, float flash, Vec3 starDir,
                           float starGlow, float starHeat, Vec3 tailDir, float darkLand,
                           float seed, float timeShift) {

    /** How far down the vanilla sky sits. */
    public float cover() {
        // Night and three quarters of the veil combine like stacked layers, each hiding part of
        // what the other leaves. For example, night 0.5 and veil 1 give 1 − 0.5 × 0.25 = 0.875,
        // and inputs in 0..1 keep the result in 0..1.
        return 1f - (1f - night) * (1f - veil * 0.75f);
    }

    /** Anything worth painting this frame? */
    public boolean visible() {
        // Each term counts as off at or below 0.002. Seed, timeShift, starHeat, darkLand and the
        // direction vectors never make a frame visible on their own.
        return cover() > 0.002f || stars > 0.002f || embers > 0.002f
                || halo > 0.002f || flash > 0.002f || starGlow > 0.002f;
    }
}
