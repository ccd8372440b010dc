/*
 * Runs server-side strikes from cast to finish. The constructor resolves the fired star, rolls
 * whether the strike collapses, builds the HyperionStrike, and asks StarBridge to clear the area
 * and ward the caster. start then adds the strike to the shared ACTIVE list and sends one effects
 * payload. On each server tick, tickAll steps every strike by the cast speed, removes finished
 * ones, settles the caster through release and ends the strike.
 */
package dev.ss22.hyperion.mc1201;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;

import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One live strike on the server: advanced every server tick by {@link #tickAll}, driving its
 * {@link HyperionStrike} until done. Some strikes collapse into a hole instead. The area is
 * cleared out before the strike and the caster warded ({@link StarBridge}).
 */
public final class HyperionSpell {

  /** The tick on which the strike lands. */
  public static final int DESCENT = HyperionTiming.IMPACT_TICK;
  // Safety ceiling in ticks for a strike that never reports done.
  private static final int HARD_CAP = 800;
  /** Range in blocks within which other players receive the strike's effects. */
  private static final double FX_RANGE = 512.0;

  /**
   * Shared by all strikes; tickAll iterates a copy because it removes entries during the loop.
   */
  private static final List<HyperionSpell> ACTIVE = new ArrayList<>();

  private final ServerLevel level;
  private final UUID casterId;
  private final Vec3 target;
  /** Seed sent to clients with the effects payload. */
  private final long seed;
  private final int ground;
  private final float radius;
  private final CastTuning tuning;
  private final HyperionStrike strike;
  // Whether this strike collapses into a hole; rolled once at cast time.
  private final boolean collapse;
  // Index of the star the caster fired.
  private final int star;
  // Details of the fired star sent with the payload; empty name for a stock star, -1 when no
  // star was found.
  private final String customName;
  private final int customClazz;
  private final int customNebula;
  private final int customHole;
  // Result of the clear-out; release settles the caster only when set.
  private final boolean carried;

  // The current caster, the tick count and the fractional tick clock.
  private ServerPlayer caster;
  /**
   * age is the next whole strike tick to run; clock is the fractional tick reached so far, growing
   * by the cast speed each server tick.
   */
  private int age;
  private double clock;

  HyperionSpell(
      ServerPlayer caster,
      Vec3 target,
      long seed,
      int ground,
      float radius,
      CastTuning tuning,
      int star,
      int collapsePercent) {
    // Fixed at cast time; tick and release look for the caster only among this level's players.
    this.level = (ServerLevel) caster.m_9236_();
    this.casterId = caster.m_20148_();
    this.caster = caster;
    this.target = target;
    this.seed = seed;
    this.ground = ground;
    this.radius = radius;
    this.tuning = tuning;
    this.star = star;
    // A percentage {@code >= 0} is rolled directly; otherwise only O-class strikes may collapse,
    // at the command-configured chance.
    collapse =
        collapsePercent >= 0
            ? caster.m_217043_().m_188501_() * 100.0f < collapsePercent
            : radius >= HyperionBlocks.O_CLASS_RADIUS
                && caster.m_217043_().m_188501_() < HyperionCommand.collapse();
    // Built before the star is resolved so that clazz and holeOnly can adjust it afterwards.
    strike = new HyperionStrike(level, target, ground, radius, tuning);
    // Resolve the caster's fired star so the strike and the payload carry its class and colors.
    HyperionStars.Star fired = HyperionStars.starOf(caster, star);
    if (fired != null) {
      // Only a custom star sends its name; a stock star still sends its class, nebula and hole.
      strike.clazz(fired.clazz());
      customName = fired.custom() ? fired.name() : "";
      customClazz = fired.clazz();
      customNebula = fired.nebula();
      customHole = fired.hole();
    } else {
      customName = "";
      customClazz = -1;
      customNebula = -1;
      customHole = -1;
    }
    // A collapsing strike only forms the hole and clears a half-again larger area.
    if (collapse) strike.holeOnly();
    // Reach and refuge share one span; a collapsing strike of radius 8 clears with span 12.
    carried =
        StarBridge.clearOut(
            level,
            caster,
            this.target,
            HyperionStrike.reach(collapse ? radius * 1.5f : radius),
            HyperionStrike.refuge(collapse ? radius * 1.5f : radius));
    StarBridge.ward(caster);
  }

  /** Register the strike and send its effects payload to the caster and to players in range. */
  static void start(HyperionSpell spell) {
    ACTIVE.add(spell);
    // The radius travels as rounded hundredths, so 6.257 is sent as 626.
    HyperionFxPayload payload =
        new HyperionFxPayload(
            StarBridge.skillIndex(),
            spell.target,
            spell.seed,
            spell.ground,
            Math.round(spell.radius * 100.0f),
            spell.tuning.power(),
            spell.tuning.speed(),
            spell.collapse,
            spell.star,
            spell.customName,
            spell.customClazz,
            spell.customNebula,
            spell.customHole);
    // Only players in the strike's own level are considered, however close they are.
    for (ServerPlayer player : spell.level.m_6907_()) {
      // The caster always gets its own strike; everyone else by proximity to {@code target}.
      if (!player.m_20148_().equals(spell.casterId)) {
        // The threshold is FX_RANGE squared, 262144, matching the 512-block range.
        if (player.m_20238_(spell.target) > FX_RANGE * FX_RANGE) continue;
      }
      // A client that cannot receive the packet is skipped, even the caster's.
      if (!RimuNet.canSend(player, HyperionFxPayload.PACKET)) {
        continue;
      }
      RimuNet.send(player, payload);
    }
  }

  /** True while a strike cast by {@code uuid} is active. */
  static boolean running(UUID uuid) {
    for (HyperionSpell spell : ACTIVE) {
      if (spell.casterId.equals(uuid)) return true;
    }
    return false;
  }

  /** Advance every live strike, finishing any that are done. */
  static void tickAll() {
    // Iterates a copy because finished strikes are removed from ACTIVE inside the loop.
    for (HyperionSpell spell : List.copyOf(ACTIVE)) {
      boolean done;
      try {
        done = spell.tick();
      } catch (RuntimeException t) {
        // Isolate: one strike must not derail the rest of the server loop.
        HyperionMod.LOG.error("SS-22 Hyperion strike failed and was stopped", t);
        // A throwing strike counts as done, so it is still removed, released and ended.
        done = true;
      }
      if (!done) continue;
      // Removed before release, so a failure while ending cannot leave it to be ticked again.
      ACTIVE.remove(spell);
      try {
        // release runs before end; if release throws, end is skipped for that strike.
        spell.release();
        if (spell.strike != null) {
          spell.strike.end();
        }
      } catch (RuntimeException t) {
        HyperionMod.LOG.error("SS-22 Hyperion strike failed while ending", t);
      }
    }
  }

  /** Drop all live strikes without finishing them. */
  static void clear() {
    // Neither release nor end runs, so no caster is settled.
    ACTIVE.clear();
  }

  /**
   * Settle the caster at the target once the strike ends, if the clear-out was carried out and the
   * caster is still online and alive.
   */
  private void release() {
    // carried was fixed at construction from the clearOut result.
    if (!carried) return;
    for (ServerPlayer player : level.m_6907_()) {
      if (!player.m_20148_().equals(casterId)) continue;
      if (player.m_6084_()) {
        // Uses the same span as the clear-out, so settling covers the area that was cleared.
        StarBridge.settle(player, target, collapse ? radius * 1.5 : radius);
      }
      // Returns after the first matching player, whether or not that player is alive.
      return;
    }
  }

  private boolean tick() {
    // A collapsing strike keeps the caster captured at cast time and skips the player lookup
    // below.
    if (collapse) {
      // Run every whole tick the clock has reached, then advance the clock by the cast speed.
      int frames = (int) Math.floor(clock);
      // With speed 2 the server ticks run strike tick 0, then 1 and 2, then 3 and 4; with speed
      // 0.5 they run tick 0, nothing, then tick 1.
      while (age <= frames && !finished()) {
        strike.tick(age, caster);
        age++;
      }
      // The clock advances only after the loop, so the first server tick always runs tick 0.
      clock += tuning.speed();
      return finished();
    }
    // Refresh the caster from the level's player list; null once it has left.
    caster = null;
    for (ServerPlayer player : level.m_6907_()) {
      if (player.m_20148_().equals(casterId)) {
        caster = player;
        break;
      }
    }
    int frames = (int) Math.floor(clock);
    while (age <= frames && !finished()) {
      // The strike receives a null caster once the caster has left the level.
      strike.tick(age, caster);
      age++;
    }
    clock += tuning.speed();
    return finished();
  }

  /**
   * Checked inside the loop as well as after it, so for a collapse the last age ticked is
   * IMPACT_TICK + HOLE_TAIL_TICK.
   */
  private boolean finished() {
    if (collapse) {
      return age > HyperionTiming.IMPACT_TICK + HyperionTiming.HOLE_TAIL_TICK;
    }
    // With HARD_CAP 800, ticks 0 through 800 run and the strike then ends even if done never
    // returns true.
    return strike.done(age) || age > HARD_CAP;
  }

}
