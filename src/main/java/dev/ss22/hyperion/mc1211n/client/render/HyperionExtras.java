/*
 * Seeded motes around one strike, drawn by HyperionVisuals in both phases with the absolute
 * timeline tick. Before impact they circle slowly over the ground in the star and core colours;
 * from impact on they rise in the scorch and flare colours (nucleus for a collapse) and fade out
 * over 200 ticks. A soft glare over the target follows the same fade.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import net.minecraft.world.phys.Vec3;

/** Extra motes for one strike's visuals. */
public final class HyperionExtras {
    private static final int IMPACT = 636;

    private final HyperionVisuals owner;
    private final double radius;
    private final int ground;
    private final double spin;
    private final long seed;
    private final int count;
    private final int variant;

    public HyperionExtras(HyperionVisuals owner, Vec3 target, double radius, int ground, double spin, long seed, int clazz, int shape) {
        this.owner = owner;
        this.radius = radius;
        this.ground = ground;
        this.spin = spin;
        this.seed = seed;
        this.count = 6 + 2 * Math.max(0, clazz);
        this.variant = shape & 1;
    }

    public void draw(HyperionGlowBatch batch, HyperionGlowBatch sky, double time, HyperionVisuals.Land land) {
        float fade = HyperionVisuals.smooth(time / 40.0) * (1.0F - HyperionVisuals.smooth((time - IMPACT) / 200.0));
        if (fade <= 0.003F) return;
        Vec3 target = owner.target();
        boolean after = time >= IMPACT;
        for (int i = 0; i < count; i++) {
            // Three seed bits per mote fix its distance, from 0.3 to 0.8 of the radius.
            double reach = radius * (0.3 + 0.5 * (seed >>> (i * 3 % 60) & 7) / 7.0);
            double angle = spin + i * Math.PI * 2.0 / count + time * 0.01;
            double x = target.x + Math.cos(angle) * reach, z = target.z + Math.sin(angle) * reach;
            if (!land.has(x, z)) continue;
            double floor = land.surface(x, z);
            double y = (Double.isNaN(floor) ? ground : floor) + 1.5
                    + (after ? (time - IMPACT) * 0.15 : 1.0 + Math.sin(time * 0.1 + i));
            int rgb = after ? (owner.collapse() ? owner.nucleus() : i % 2 == 0 ? owner.scorch() : owner.flare())
                    : i % 2 == 0 ? owner.star() : owner.core();
            batch.billboard(new Vec3(x, y, z), 0.6 + 0.2 * (i % 3), 4, variant, rgb, 0.5F * fade, angle);
        }
        sky.billboard(target.add(0.0, 3.0, 0.0), radius * 0.2, 0, owner.star(), 0.15F * fade);
    }
}
