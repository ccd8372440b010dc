/*
 * Holds three float tuning values for one cast and converts them to and from RimuLib's Tuning one
 * field at a time, with DEFAULT standing in whenever a Tuning is missing.
 */
package dev.ss22.hyperion.mc1201;

import cyou.rimuru.rimulib.mc1201.skill.Tuning;

/**
 * Immutable snapshot of tuning knobs a caller wants to apply to one cast.
 *
 * <pre>
 * CastTuning t = CastTuning.of(
 *     new Tuning(1.5f, Float.POSITIVE_INFINITY, 1.0f));
 * </pre>
 *
 * Use {@link #DEFAULT} as the null/absent fallback.
 */
public record CastTuning(float power, float damage, float speed) {

  /** A handy "defaults" constant. */
  public static final CastTuning DEFAULT =
      new CastTuning(1.0f, Float.POSITIVE_INFINITY, 1.0f);

  /** Build from a RimuLib {@link Tuning}; returns {@link #DEFAULT} when {@code tuning} is null. */
  public static CastTuning of(Tuning tuning) {
    // A null Tuning yields the shared DEFAULT instance rather than a new record, so callers need
    // no null check of their own.
    if (tuning == null) return DEFAULT;
    return new CastTuning(tuning.power(), tuning.damage(), tuning.speed());
  }

  /** Convert back to a RimuLib {@code Tuning}. */
  public Tuning toTuning() {
    return new Tuning(power, damage, speed);
  }
}
