/*
 * Draws a layered glow for each star that is not flagged daytime and lies within 42 degrees of the
 * view direction, but only at night and while star display is on. Each star sits at a fixed
 * distance from the camera along its current sky direction. Its size comes from its angular size,
 * and a twinkle and occasional flare come from game time plus a seed built from its colour. Each
 * star becomes six billboards in the batch passed in; mix gives the half-white tint of the outer
 * halo.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.HyperionStarsClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** Night-sky star glows, culled to a cone around the view direction. */
public final class HyperionSkyStars {
    private static final double HALO = 4.2, REACH = 2.9, BODY = 1.18, CULL_DEGREES = 42;

    private HyperionSkyStars() {}

    public static void draw(HyperionGlowBatch batch, Vec3 camera, Vec3 view, float pt, double far) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || !HyperionStarsClient.showing()) return;
        float blend = HyperionStarsClient.strength(pt);
        // Faint blends are skipped outright; visible scales the rest by 1.4 capped at 1, so blend
        // 0.5 gives 0.7 and anything from about 0.714 up gives full strength.
        if (blend <= 0.03f) return;
        float visible = (float) Math.min(1, blend * 1.4);
        double dayTime = (double) level.getDayTime() + pt;
        if (HyperionStars.day(level.getDayTime())) return;
        int locked = HyperionStarsClient.locked();
        for (int i = 0; i < HyperionStars.ALL.size(); i++) {
            HyperionStars.Star star = HyperionStars.ALL.get(i);
            if (star.daytime()) continue;
            Vec3 direction = HyperionStars.direction(i, dayTime);
            // The dot product is clamped to [-1, 1] because rounding can push it just outside, and
            // acos would then return NaN, which fails the cull comparison and would let the star
            // through.
            double angleDegrees = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, direction.dot(view)))));
            if (angleDegrees > CULL_DEGREES) continue;
            Vec3 pos = camera.add(direction.scale(far));
            // Scaling tan of the angular size by far keeps the apparent size the same whatever
            // distance the star is placed at.
            double radius = far * Math.tan(star.angular());
            int color = star.colour();
            double phase = dayTime / 20;
            // The seed depends only on the colour channels, so stars of different colours twinkle
            // out of step and stars of identical colour share a phase.
            double seed = (((color >> 16) & 255) / 255d * 23 + ((color >> 8) & 255) / 255d * 11 +
                    (color & 255) / 255d * 5) * Math.PI * 2;
            double scintillation = 0.92 + 0.08 * Math.sin(phase * 0.55 + seed);
            // Negative sine is clipped to 0 and the rest raised to the 12th power, giving rare
            // short spikes: sine 0.9 gives about 0.28, sine 0.5 about 0.0002.
            double flare = Math.pow(Math.max(0, Math.sin(phase * 0.42 + seed * 2)), 12);
            double lock = i == locked ? 1.45 : 1;
            double intensity = scintillation * (1 + 0.3 * flare) * lock;
            double core = radius * BODY * (1 + 0.35 * flare);
            double reach = radius * (REACH + (i == locked ? 0.9 : 0) + 1.1 * flare);
            double roll = phase * 0.16 + seed;
            float a = visible * (0.55f + 0.45f * (1 - HyperionVisuals.smooth(angleDegrees / 18))) * (float) intensity;
            batch.billboard(pos, radius * HALO, 0, 1, color, 0.36f * a, 0);
            batch.billboard(pos, radius * 1.6, 0, 0, color, 0.50f * a, 0);
            batch.billboard(pos, core, 7, 0, color, 0.95f * a, 0);
            batch.billboard(pos, core * 0.24, 7, 0, 0xFFFFFF, 0.72f * a, 0);
            batch.billboard(pos, reach, 2, 2, mix(color, 0xFFFFFF, 0.5), (0.85f + 0.25f * (float) flare) * a, 0);
            batch.billboard(pos, reach * 0.82, 2, 2, 0xFFFFFF, 0.18f * a, roll);
        }
    }

    /**
     * Per-channel linear blend that drops any alpha byte; mixing 0xFF0000 halfway to white gives
     * red 255, green and blue 127, i.e. 0xFF7F7F.
     */
    private static int mix(int from, int to, double amount) {
        int r = (int) (((from >> 16) & 255) + (((to >> 16) & 255) - ((from >> 16) & 255)) * amount);
        int g = (int) (((from >> 8) & 255) + (((to >> 8) & 255) - ((from >> 8) & 255)) * amount);
        int b = (int) ((from & 255) + ((to & 255) - (from & 255)) * amount);
        return (r << 16) | (g << 8) | b;
    }
}
