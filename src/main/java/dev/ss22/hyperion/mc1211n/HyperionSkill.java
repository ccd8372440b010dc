/*
 * Describes HYPERION through Rimulib's Skill interface as a stateless singleton whose only
 * changing part is the title, which is built on each call from a translated name plus a
 * replaceable badge supplier.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.skill.Power;
import cyou.rimuru.rimulib.mc1211.skill.Skill;

import java.util.function.Supplier;

/**
 * HYPERION's skill definition: id, names, colour, cooldown, duration, default
 * key and power settings.
 */
public final class HyperionSkill implements Skill
{
    /** The one instance of the skill. */
    public static final HyperionSkill INSTANCE = new HyperionSkill();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private HyperionSkill() {}

    /** The Hyperion amber. */
    private static final int AMBER = 0xFF966A;

    @Override public String id()      { return "hyperion"; }
    public String tier()    { return "The Shooting Star"; }
    /** Suffix appended to the title; read on every call, "" when unset or failing. */
    private static java.util.function.Supplier<String> badge = () -> "";
    /**
     * Passing null restores the empty supplier, so title() never needs a null check.
     */
    public static void badge(java.util.function.Supplier<String> s) { badge = s == null ? () -> "" : s; }
    /**
     * A supplier that throws only loses its suffix, so title() and toString() keep working.
     */
    public String title()   { String b; try { b = badge.get(); } catch (RuntimeException | LinkageError ignored) { b = ""; } return HyperionText.get("ss22.hyperion.name") + b; }
    /**
     * The values below are in ticks at 20 per second: 720 / 20 = 36 s and 560 / 20 = 28 s.
     */
    public int color()      { return AMBER; }

    /** 36 s. */
    public int cooldown()   { return 720; }

    /** 28 s. */
    public int duration()   { return 560; }

    /** Default key code. */
    public int defaultKey() { return 77; }

    public Power power()
    {
        return new Power(0.1f, 10.0f, 1.0f, true, HyperionCasting.RADIUS_AT_POWER_ONE);
    }

    /** Early warning threshold in seconds. */
    public float warnAbove() { return 3.0f; }

    /**
     * Delegates to title(), so the badge also shows wherever the skill is printed.
     */
    @Override
    public String toString() { return title(); }
}
