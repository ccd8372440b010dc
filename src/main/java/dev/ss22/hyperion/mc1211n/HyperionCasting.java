/*
 * Starts a Hyperion cast on the server. It shows the tips once per player, refuses while a spell
 * by that player is running, and lets a first cast lock a picked star. It then launches a
 * HyperionSpell at the aimed ground point. A taken star supplies the fall radius and, if it is
 * custom, the hole size; otherwise the radius comes from power.
 */
package dev.ss22.hyperion.mc1211n;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class HyperionCasting {

    private static final double REACH = 220.0;

    private static final double FALLBACK = 260.0;

    public static final float RADIUS_AT_POWER_ONE = 56.0f;
    private static final double MIN_RADIUS = 16.0;
    private static final double MAX_RADIUS = 560.0;

    private HyperionCasting() { }

    /**
     * UUIDs are only ever added here, so each player sees the tips once while this class stays
     * loaded.
     */
    private static final Set<UUID> TOLD_TIPS = new HashSet<>();

    static void tips(ServerPlayer player) {
        if (!TOLD_TIPS.add(player.getUUID())) return;
        for (String tip : HyperionText.TIPS) {
            player.displayClientMessage(Component.translatable(tip), false);
        }
    }

    public static boolean cast(ServerPlayer player, CastTuning tuning) {
        tips(player);
        if (HyperionSpell.running(player.getUUID())) {
            StarBridge.deny(player, "SS-22 \u00b7 Hyperion is already falling");
            return false;
        }
        long now = player.level().getGameTime();
        HyperionStars.Star chosen = HyperionStars.pick(player);
        // If a star is picked but not yet held, this cast only locks it and reports false; a later
        // cast can then proceed.
        if (chosen != null && !HyperionStars.held(player, chosen, now)) {
            HyperionStars.lock(player, chosen, now);
            return false;
        }
        HyperionStars.Star star = HyperionStars.take(player, now);
        int starIndex = star == null ? -1 : HyperionStars.indexOf(player, star);
        float fallRadius = star != null ? star.radius() : radius(tuning.power());

        Vec3 aim = StarBridge.aimGround(player, REACH, FALLBACK);
        int surfaceY = StarBridge.surface(player.level(), aim.x, aim.z, Mth.floor(aim.y));
        long seed = player.getRandom().nextLong();
        // A value of −1 means the spell gets no custom hole.
        int hole = (star != null && star.custom()) ? star.hole() : -1;
        HyperionSpell.start(new HyperionSpell(player, aim, seed, surfaceY, fallRadius, tuning, starIndex, hole));
        return true;
    }

    /**
     * The radius is 56 × power, with power floored at 0.1 and the result clamped to 16..560. For
     * example, power 2 gives 112, power 0.2 gives 16 instead of 11.2, and power 20 gives 560.
     */
    static float radius(float power) {
        return (float) Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, RADIUS_AT_POWER_ONE * Math.max(0.1, power)));
    }

    public static float radiusOf(float power) { return radius(power); }
}
