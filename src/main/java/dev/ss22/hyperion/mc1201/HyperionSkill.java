/*
 * Describes the Hyperion skill as one shared instance with a fixed id, tier, color, timings,
 * default key and power values, plus a title built from localized text and a swappable badge
 * supplier.
 */
package dev.ss22.hyperion.mc1201;

import cyou.rimuru.rimulib.mc1201.skill.Power;
import cyou.rimuru.rimulib.mc1201.skill.Skill;

import java.util.function.Supplier;

/**
 * SS-22 The Hyperion skill: its id, names, color, timings, default key and power.
 */
public final class HyperionSkill implements Skill {

  // The single shared instance.
  public static final HyperionSkill INSTANCE = new HyperionSkill();

  private HyperionSkill() {}

  @Override
  public String id() {
    return "hyperion";
  }

  public String tier() {
    return "The Shooting Star";
  }

  // Text appended to the skill's name; empty until a supplier is installed.
  private static Supplier<String> badge = () -> "";

  /** Install the badge supplier; null resets it to empty. */
  public static void badge(Supplier<String> source) {
    // Null becomes an empty supplier, so title never has to null-check badge.
    badge = source == null ? () -> "" : source;
  }

  // The localized name with the badge appended; a failing badge reads as empty.
  public String title() {
    String suffix;
    try {
      suffix = badge.get();
    } catch (RuntimeException | LinkageError t) {
      suffix = "";
    }
    // The badge is joined to the name with no separator, so a badge of " II" must carry its own
    // leading space.
    return HyperionText.get("ss22.hyperion.name") + suffix;
  }

  public int color() {
    // Amber #FF966A.
    return AMBER;
  }

  public int cooldown() {
    return 720;
  }

  // The casting duration in ticks.
  public int duration() {
    return 560;
  }

  public int defaultKey() {
    // GLFW key M.
    return 77;
  }

  private static final int AMBER = 0xFF966A;

  public Power power() {
    return new Power(0.1f, 10.0f, 1.0f, true, HyperionCasting.RADIUS_AT_POWER_ONE);
  }

  /** Power above which a warning is given. */
  public float warnAbove() {
    return 3.0f;
  }

  @Override
  public String toString() {
    // Reuses title, so the string includes the badge and shares its fallback to empty.
    return title();
  }
}
