/*
 * Holds one frame's sky values as an immutable record and reduces them to a single combined cover
 * figure and a yes/no visibility test.
 */
package dev.ss22.hyperion.mc1201.client.sky;

import net.minecraft.world.phys.Vec3;

/**
 * Sky state for one frame, as computed by {@link HyperionSkyProgram}.
 */
public record HyperionLook(float night, float stars, float embers, float veil,
                    float halo, float flash, Vec3 starDir,
                    float starGlow, float starHeat, Vec3 tailDir,
                    float darkLand, float seed, float timeShift) {

    /** night and three quarters of the veil, combined as overlapping coverages */
    public float cover() {
        // Example: night 0.5 and veil 0.4 give 1 - 0.5 * (1 - 0.3) = 0.65. Either term alone can
        // reach full cover, since night 1 makes the product zero.
        return 1f - (1f - night) * (1f - veil * 0.75f);
    }

    /**
     * Returns false only when cover and the five listed terms are all at or below 0.002. Night and
     * veil count only through cover, and the remaining fields are not tested.
     */
    public boolean visible() {
        return cover() > 0.002f || stars > 0.002f || embers > 0.002f
                || halo > 0.002f || flash > 0.002f || starGlow > 0.002f;
    }
}
