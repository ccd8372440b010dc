/*
 * Keeps every active HYPERION cast in a static list driven by the server tick. The constructor
 * settles collapse odds, builds the strike, copies the caster's star data and clears the area
 * through StarBridge; start() then lists the spell and sends one FX packet. tickAll() runs whole
 * strike ticks against a fractional clock, drops finished or failing spells, then releases the
 * caster and ends the strike. The list is a plain ArrayList with no locking.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.net.RimuNet;

import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One casting of HYPERION: owns its {@link HyperionStrike}, advances it at the
 * tuned speed each server tick and sends the FX packet to nearby players.
 */
@SuppressWarnings("removal")
public final class HyperionSpell
{
    /**
     * Public alias of the impact tick, counted in strike ticks.
     */
    public static final int DESCENT = HyperionTiming.IMPACT_TICK;
    /** Hard ceiling so nobody leaks a never-ending strike. */
    private static final int HARD_CAP = 800;
    /** Players within this distance of the target receive the FX packet;
     * the caster always does. */
    private static final double FX_RANGE = 512.0;

    /**
     * running() scans this list linearly, so its cost grows with the number of active casts.
     */
    private static final List<HyperionSpell> ACTIVE = new ArrayList<>();

    private final ServerLevel level;
    private final UUID casterId;
    private final Vec3 target;
    private final long seed;
    private final int ground;
    private final float radius;
    private final CastTuning tuning;
    private final HyperionStrike strike;
    private final boolean collapse;
    /** The star slot the caster fired. */
    private final int star;
    /** Custom-star identity sent to observers in the FX packet.
     * Empty/-1 when no star was found. */
    private final String customName;
    private final int customClazz, customNebula, customHole;
    /** Whether the clear-out carried the caster; release() then settles them. */
    private final boolean carried;
    /** Re-resolved each tick outside a collapse; null once they leave the level. */
    private ServerPlayer caster;
    private int age;
    /**
     * Fractional strike time, advanced by tuning.speed() per server tick; age counts strike ticks
     * already run.
     */
    private double clock;

    HyperionSpell(ServerPlayer caster, Vec3 target, long seed, int ground, float radius, CastTuning tuning, int star, int collapseChance)
    {
        this.level = (ServerLevel) caster.level();
        this.casterId = caster.getUUID();
        this.caster = caster;
        this.target = target;
        this.seed = seed;
        this.ground = ground;
        this.radius = radius;
        this.tuning = tuning;
        this.star = star;
        // Collapse odds: an explicit percent chance when non-negative, else the
        // configured chance for O-class radii.
        this.collapse = collapseChance >= 0 ? caster.getRandom().nextFloat() * 100f < collapseChance
            : radius >= HyperionBlocks.O_CLASS_RADIUS && caster.getRandom().nextFloat() < HyperionCommand.collapse();
        this.strike = new HyperionStrike(level, target, ground, radius, tuning);

        // When starOf returns null, the packet carries an empty name and -1 for class, nebula and
        // hole.
        HyperionStars.Star fired = HyperionStars.starOf(caster, star);
        if (fired != null)
        {
            strike.clazz(fired.clazz());
            // The name is sent only for custom stars, while class, nebula and hole are sent for
            // any star found.
            this.customName = fired.custom() ? fired.name() : "";
            this.customClazz = fired.clazz();
            this.customNebula = fired.nebula();
            this.customHole = fired.hole();
        }
        else
        {
            this.customName = "";
            this.customClazz = -1;
            this.customNebula = -1;
            this.customHole = -1;
        }

        // Marked before the clear-out, so a collapsing strike is hole-only from its first tick.
        if (collapse) strike.holeOnly();
        // A collapse clears out 1.5 times the radius.
        if (collapse)
        {
            // Example: radius 10 clears with an extent of 15.
            float extent = this.radius * 1.5f;
            this.carried = StarBridge.clearOut(level, caster, this.target,
                HyperionStrike.reach(extent), HyperionStrike.refuge(extent));
            StarBridge.ward(caster);
            // This return keeps the final field carried assigned exactly once.
            return;
        }
        this.carried = StarBridge.clearOut(level, caster, this.target,
            HyperionStrike.reach(radius), HyperionStrike.refuge(radius));
        StarBridge.ward(caster);
    }

    static void start(HyperionSpell spell)
    {
        ACTIVE.add(spell);

        HyperionFxPayload payload = new HyperionFxPayload(
            StarBridge.skillIndex(), spell.target, spell.seed, spell.ground,
            Math.round(spell.radius * 100f), spell.tuning.power(), spell.tuning.speed(),
            spell.collapse, spell.star, spell.customName, spell.customClazz,
            spell.customNebula, spell.customHole);
        for (ServerPlayer p : spell.level.players())
        {
            // The caster always gets the packet; others are compared by squared distance, 512
            // squared being 262144.
            if (p.getUUID().equals(spell.casterId) || p.distanceToSqr(spell.target) <= FX_RANGE * FX_RANGE)
                if (RimuNet.canSend(p, HyperionFxPayload.PACKET))
                    RimuNet.send(p, payload);
        }
    }

    /** Is the given player mid-strike? */
    static boolean running(UUID caster)
    {
        for (HyperionSpell s : ACTIVE) if (s.casterId.equals(caster)) return true;
        return false;
    }

    /** Advance every active strike; called each server tick. */
    static void tickAll()
    {
        // Iterating over a snapshot lets spells be removed from ACTIVE inside the loop.
        for (HyperionSpell s : java.util.List.copyOf(ACTIVE))
        {
            boolean done = false;
            try { done = s.tick(); }
            // A failing strike is still released and ended.
            catch (RuntimeException e)
            {
                HyperionMod.LOG.error("SS-22 Hyperion strike failed and was stopped", e);
                done = true;
            }
            if (done)
            {
                // Removed before release, so an exception while ending cannot leave the spell to
                // be ticked again.
                ACTIVE.remove(s);
                try
                {
                    s.release();
                    if (s.strike != null) s.strike.end();
                }
                catch (RuntimeException e)
                {
                    HyperionMod.LOG.error("SS-22 Hyperion strike failed while ending", e);
                }
            }
        }
    }

    /**
     * Drops spells without calling release() or end().
     */
    static void clear() { ACTIVE.clear(); }

    /** Settles a carried, still-living caster back near the target. */
    private void release()
    {
        if (!carried) return;
        for (ServerPlayer p : level.players())
        {
            if (!p.getUUID().equals(casterId)) continue;
            // The settle radius matches the clear-out extent, 1.5 times for a collapse; a dead
            // caster is not moved.
            if (p.isAlive()) StarBridge.settle(p, target, collapse ? radius * 1.5 : radius);
            return;
        }
    }

    private boolean tick()
    {
        if (collapse)
        {
            // Advance the strike up to the current clock, without re-resolving the caster.
            int advance = (int) Math.floor(clock);
            while (age <= advance && !finished())
            {
                // A collapse keeps the reference from construction, even if the player has since
                // left.
                strike.tick(age, caster);
                age++;
            }
            clock += tuning.speed();
            return finished();
        }
        // Re-resolve the caster each tick; null once they leave the level.
        caster = null;
        for (ServerPlayer p : level.players())
            if (p.getUUID().equals(casterId)) { caster = p; break; }
        int advance = (int) Math.floor(clock);
        while (age <= advance && !finished())
        {
            strike.tick(age, caster);
            age++;
        }
        clock += tuning.speed();
        return finished();
    }

    private boolean finished()
    {
        // A collapse ends after the impact and the hole tail.
        if (collapse) return age > HyperionTiming.IMPACT_TICK + HyperionTiming.HOLE_TAIL_TICK;
        // HARD_CAP counts strike ticks, so at speed 0.5 reaching it takes about 1600 server ticks.
        return strike.done(age) || age > HARD_CAP;
    }
}
