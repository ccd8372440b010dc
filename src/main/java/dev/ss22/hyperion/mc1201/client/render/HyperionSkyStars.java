/*
 * Adds the catalogue's night stars to the frame as camera-facing billboards in the glare batch. It
 * does this only while the client is showing stars, their strength is above 0.03 and
 * HyperionStars.day reports night. Each star within 42 degrees of the gaze is placed at a fixed
 * distance along its direction from the eye and sized from its angular radius. It also gets a
 * shimmer whose phase comes from its colour.
 */
package dev.ss22.hyperion.mc1201.client.render;

import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.client.HyperionStarsClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

public final class HyperionSkyStars {

    // Size of the outer halo, in multiples of the star's apparent radius.
    private static final double HALO = 4.2;
    // Size of the visible body, in multiples of the apparent radius.
    private static final double BODY = 1.18;
    // Base reach of the ray glare, in multiples of the apparent radius.
    private static final double REACH = 2.9;
    // Stars farther than this many degrees from the view direction are skipped.
    private static final double CULL_DEGREES = 42.0;

    private HyperionSkyStars() {}

    public static void draw(HyperionGlowBatch glare, Vec3 eye, Vec3 look, float partialTick, double distance) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null && HyperionStarsClient.showing()) {
            float show = HyperionStarsClient.strength(partialTick);
            if (show <= 0.03f) {
                return;
            }
            // Strength is boosted by 1.4 and capped at 1, so a strength of about 0.72 or more
            // draws at full alpha.
            float alpha = (float) Math.min(1.0, show * 1.4);
            double stellarTime = level.m_46468_() + (double) partialTick;
            if (HyperionStars.day(level.m_46468_())) {
                return;
            }
            int watched = HyperionStarsClient.locked();
            for (int index = 0; index < HyperionStars.ALL.size(); ++index) {
                HyperionStars.Star star = HyperionStars.ALL.get(index);
                if (!star.daytime()) {
                    Vec3 toward = HyperionStars.direction(index, stellarTime);
                    // The dot product is clamped into [-1, 1] before acos so rounding cannot give
                    // NaN. A dot of 0.8 gives about 36.9 degrees and is drawn; 0.7 gives about
                    // 45.6 degrees and is skipped.
                    double offset = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, toward.m_82526_(look)))));
                    if (!(offset > CULL_DEGREES)) {
                        Vec3 at = eye.m_82549_(toward.m_82490_(distance));
                        // This is the apparent radius at the drawing distance, with angular() in
                        // radians: 0.01 at 100 blocks gives about 1.0 block.
                        double arc = distance * Math.tan(star.angular());
                        int core = star.colour();
                        // Slow brightness swell with an occasional sharp peak, phased per star by its colour.
                        double breath = stellarTime / 20.0;
                        double seed = ((core >> 16 & 255) / 255.0 * 23.0 + (core >> 8 & 255) / 255.0 * 11.0
                                + (core & 255) / 255.0 * 5.0) * Math.PI * 2.0;
                        double slow = 0.92 + 0.08 * Math.sin(breath * 0.55 + seed);
                        // tip stays in [0, 1] and is near zero most of the time, because only sine
                        // values close to 1 survive the twelfth power (0.9 becomes about 0.28).
                        double tip = Math.pow(Math.max(0.0, Math.sin(breath * 0.42 + seed * 2.0)), 12.0);
                        // The locked star is drawn brighter and with a longer glare.
                        double pulse = slow * (1.0 + 0.3 * tip) * (index == watched ? 1.45 : 1.0);
                        // At a peak (tip 1) the body grows 1.35 times and the reach adds 1.1
                        // radii. A locked star adds another 0.9, giving 2.9 + 0.9 + 1.1 = 4.9
                        // radii.
                        double body = arc * BODY * (1.0 + 0.35 * tip);
                        double reach = arc * (REACH + (index == watched ? 0.9 : 0.0) + 1.1 * tip);
                        double spin = breath * 0.16 + seed;
                        // Fades towards the edge of the culling cone.
                        float faint = alpha * (0.55f + 0.45f * (1.0f - HyperionVisuals.smooth(offset / 18.0))) * (float) pulse;
                        // Six billboards per star share one centre, sized from the arc, the body
                        // and the reach; only the last one is turned by spin.
                        glare.billboard(at, arc * HALO, 0, 1, core, 0.36f * faint, 0.0);
                        glare.billboard(at, arc * 1.6, 0, 0, core, 0.5f * faint, 0.0);
                        glare.billboard(at, body, 7, 0, core, 0.95f * faint, 0.0);
                        glare.billboard(at, body * 0.24, 7, 0, 16777215, 0.72f * faint, 0.0);
                        glare.billboard(at, reach, 2, 2, mix(core, 16777215, 0.5), (0.85f + 0.25f * (float) tip) * faint, 0.0);
                        glare.billboard(at, reach * 0.82, 2, 2, 16777215, 0.18f * faint, spin);
                    }
                }
            }
            return;
        }
    }

    private static int mix(int a, int b, double t) {
        // Blends each 8-bit channel linearly and truncates the result: a red of 200 mixed toward
        // 100 at t 0.5 gives 150. No bits above the three channels are carried over.
        return (int) ((a >> 16 & 255) + ((b >> 16 & 255) - (a >> 16 & 255)) * t) << 16
                | (int) ((a >> 8 & 255) + ((b >> 8 & 255) - (a >> 8 & 255)) * t) << 8
                | (int) ((a & 255) + ((b & 255) - (a & 255)) * t);
    }

}
