/*
 * Turns a controller press into a falling-star spell for a server player. cast() refuses while the
 * player already has a spell running, locks a picked star that is not yet held, or else takes a
 * held star if there is one. It then aims at the ground, finds the surface there and starts a
 * HyperionSpell with a random seed. A taken star supplies its own radius and, if custom, its
 * crater size; without one the radius comes from the tuning's power through radius().
 */
package dev.ss22.hyperion.mc1201;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The casting rule a controller press obeys, shared by every trigger.
 *
 * <p>The press aims at the ground with {@link #REACH} and {@link #FALLBACK} as its ranges, and
 * spends one held star when the player has one.
 */
public final class HyperionCasting {

  private HyperionCasting() {
  }

  /** Aiming range. */
  private static final double REACH = 220;
  /** Fallback aiming range. */
  private static final double FALLBACK = 260;

  /** The radius at power 1.0. */
  public static final float RADIUS_AT_POWER_ONE = 56f;

  /** Smallest and largest radius a press may reach. */
  private static final double MIN_RADIUS = 16;
  private static final double MAX_RADIUS = 560;

  /**
   * The radius for this power: {@link #RADIUS_AT_POWER_ONE} times the power (at least 0.1),
   * clamped to {@link #MIN_RADIUS}..{@link #MAX_RADIUS}.
   */
  static float radius(float power) {
    // Example: power 1.5 gives 84; power 0 or below is raised to 0.1 and gives 5.6, clamped up to
    // 16; power 20 gives 1120, clamped down to 560.
    return (float) Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, RADIUS_AT_POWER_ONE * Math.max(0.1, power)));
  }

  /** Public access to {@link #radius}. */
  public static float radiusOf(float power) {
    return radius(power);
  }

  /** Players who have already been shown {@link HyperionText#TIPS}. */
  private static final Set<UUID> TOLD_TIPS = new HashSet<>();

  /** Shows the tips to a player once; a no-op for every later call. */
  static void tips(ServerPlayer player) {
    // Set.add returns false for a player already in the set; the set is never cleared in this
    // class, so each player sees the tips only once.
    if (!TOLD_TIPS.add(player.m_20148_())) return;
    for (String line : HyperionText.TIPS) player.m_5661_(Component.m_237115_(line), false);
  }

  /**
   * Starts a falling star for this press.
   *
   * @param tuning the tuning for this cast
   * @return {@code false} when a star is already falling or a picked star was only locked
   */
  public static boolean cast(ServerPlayer player, CastTuning tuning) {
    // Tips go out before any check, so even a refused press shows them the first time.
    tips(player);
    // Only one falling star per player at a time.
    if (HyperionSpell.running(player.m_20148_())) {
      StarBridge.deny(player, "SS-22 \u00b7 Hyperion is already falling");
      return false;
    }
    // Read once so that pick, held, lock and take all see the same time.
    long now = player.m_9236_().m_46467_();
    // A picked star that is not held yet is locked instead of cast.
    HyperionStars.Star candidate = HyperionStars.pick(player);
    if (candidate != null && !HyperionStars.held(player, candidate, now)) {
      HyperionStars.lock(player, candidate, now);
      return false;
    }
    HyperionStars.Star star = HyperionStars.take(player, now);
    // The slot the star came out of, or -1 when no star was taken.
    int slot = star == null ? -1 : HyperionStars.indexOf(player, star);
    // The star's own radius, or the power curve without one.
    float radius = star != null ? star.radius() : radius(tuning.power());
    Vec3 aim = StarBridge.aimGround(player, REACH, FALLBACK);
    int surface = StarBridge.surface(player.m_9236_(),
        aim.f_82479_, aim.f_82481_, Mth.m_14107_(aim.f_82480_));
    long seed = player.m_217043_().m_188505_();
    // Only custom stars carry a crater size; -1 otherwise.
    int hole = star != null && star.custom() ? star.hole() : -1;
    HyperionSpell.start(new HyperionSpell(player, aim, seed, surface, radius, tuning, slot, hole));
    return true;
  }
}
