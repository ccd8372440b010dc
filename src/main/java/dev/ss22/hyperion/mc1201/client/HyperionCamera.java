/*
 * Computes the yaw and pitch to add to the camera for the top active strike, or null when there is
 * nothing to feel. shake first builds a strength, called the jolt, from the strike clock: a rise
 * before tick 636, a fast and a slow decay after it, and an extra rumble while a collapse is
 * falling. reach then scales the jolt by the camera's horizontal distance from the target. The
 * scaled jolt drives two sine waves plus seeded noise, and these share the frames counter and
 * RANDOM across calls.
 */
package dev.ss22.hyperion.mc1201.client;

import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;

import java.util.Random;

import net.minecraft.world.phys.Vec3;

/**
 * The camera's part of the shake.
 *
 * The charge nudges it, the impact kicks it, a collapse jolts it again,
 * and the shake fades with distance from the target.
 */
public final class HyperionCamera {
    /**
     * A fixed seed makes the noise sequence the same on every launch.
     */
    private static final Random RANDOM = new Random(220517L);
    /**
     * Phase of the shake waves; it only advances on calls that actually return a shake, so the
     * waves pick up where they stopped.
     */
    private static float frames;

    private HyperionCamera() {}

    public static float[] shake(Vec3 cameraPos, float partialTick) {
        HyperionFx fx = HyperionFx.top();
        if (fx == null) return null;
        if (HyperionFilm.filming()) return null;

        // a filmed strike holds the camera still, except while the collapse is under way
        float fromFlash = fx.clock(partialTick) - 636F;
        // The fall covers flash+175 up to flash+265 ticks, a 90-tick window that the rumble below
        // maps onto t from 0 to 1.
        boolean inTheFall = fx.collapse() && fromFlash >= 175F && fromFlash < 265F;
        if (HyperionFilm.filmed() == null && fx.isFilmed() && !inTheFall) return null;

        float clock = fx.clock(partialTick);

        float jolt = 0F;
        if (clock < 636F) {
            // Two overlapping ramps starting at ticks 606 and 614, weighted 0.10 and 0.22, so the
            // nudge before the impact grows in two steps.
            jolt = 0.10F * HyperionVisuals.smooth((clock - 606F) / 30F)
                    + 0.22F * HyperionVisuals.smooth((clock - 614F) / 22F);
        } else {
            float sinceShot = clock - 636F;
            // At the impact (sinceShot 0) the two exponentials add up to 1.35 + 0.52 = 1.87 before
            // the fade term; by sinceShot 38 the fast term has dropped to about 1.35·e^-3.5 ≈ 0.04
            // and the slow one to 0.52·e^-1 ≈ 0.19.
            jolt = (1.35F * (float) Math.exp(-sinceShot / 11.0)
                    + 0.52F * (float) Math.exp(-sinceShot / 38.0))
                    * (1F - HyperionVisuals.smooth((sinceShot - 100F) / 65F));
            // This is rolled once per call, so roughly 3% of frames after sinceShot 40 get an extra
            // kick that weakens over about 150 ticks.
            if (sinceShot > 40F && RANDOM.nextFloat() < 0.03F) {
                jolt += 0.20F * (float) Math.exp(-sinceShot / 150.0);
            }
        }

        if (fx.collapse() && inTheFall) {
            double t = (fromFlash - 175.0) / 90.0;
            double rumble = 0.0;
            // three bumps spread across the fall
            for (int b = 0; b < 3; b++) {
                // Bumps start at t = 0.1, 0.39 and 0.68 and each lasts 0.34 of t, falling as
                // (1-u)². For example, at t = 0.5 only the second is live: u = 0.11/0.34 ≈ 0.32,
                // which adds (0.68)² ≈ 0.46.
                double bc = 0.1 + 0.29 * b;
                double u = (t - bc) / 0.34;
                if (u > 0 && u < 1) rumble += (1 - u) * (1 - u);
            }
            // Besides the bumps, a ramp grows with t and is faded out after t = 0.78, and a short
            // tilt pulse runs between about t = 0.8 and 0.94.
            float fall = 1.85F * (float) rumble
                    + 0.75F * (float) (t * (1 - HyperionVisuals.smooth((t - 0.78) / 0.22)));
            float tilt = 2.6F * (HyperionVisuals.smooth((t - 0.8) / 0.12)
                    * (1F - HyperionVisuals.smooth((t - 0.94) / 0.06)));
            jolt = jolt + fall + tilt;
        }
        // Checked before reach so that no distance is worked out when there is nothing to shake.
        if (jolt <= 0.0008F) return null;

        jolt *= reach(fx, cameraPos);
        if (jolt <= 0.0008F) return null; // too far away to feel anything

        frames++;
        // Yaw and pitch use different frequencies and phases, so the two axes never move in
        // lockstep; each random term lies in [-0.25, 0.25] before it is scaled by the jolt.
        float yaw = jolt * (0.55F * (float) Math.sin(frames * 0.83)
                + 0.35F * (float) Math.sin(frames * 2.17 + 1.3)
                + 0.25F * (RANDOM.nextFloat() * 2F - 1F));
        float pitch = jolt * (0.60F * (float) Math.sin(frames * 1.11 + 2.2)
                + 0.30F * (float) Math.sin(frames * 2.71)
                + 0.25F * (RANDOM.nextFloat() * 2F - 1F));
        return new float[] {yaw, pitch};
    }

    /** 1 near the target, falling off to 0 between 2.5 and 9 radii away (horizontally). */
    private static float reach(HyperionFx fx, Vec3 camera) {
        Vec3 ground = fx.target();
        // Only the two horizontal axes enter the distance, so height above or below the target
        // makes no difference.
        double distance = Math.hypot(camera.f_82479_ - ground.f_82479_, camera.f_82481_ - ground.f_82481_);
        // For example, a radius of 4 gives full shake out to 10 blocks, and the falloff is spread
        // over the 26 blocks from there to 36.
        double near = fx.radius() * 2.5;
        double gone = fx.radius() * 9.0;
        return 1F - HyperionVisuals.smooth((distance - near) / (gone - near));
    }
}
