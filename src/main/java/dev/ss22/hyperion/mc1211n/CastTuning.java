/*
 * An immutable power, damage and speed triple that converts to and from the library's Tuning,
 * using DEFAULT when given null.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.skill.Tuning;

public record CastTuning(float power, float damage, float speed) {

    public static final CastTuning DEFAULT = new CastTuning(1f, Float.POSITIVE_INFINITY, 1f);

    public static CastTuning of(Tuning tuning) {
        return tuning == null ? DEFAULT : new CastTuning(tuning.power(), tuning.damage(), tuning.speed());
    }

    public Tuning toTuning() {
        return new Tuning(this.power, this.damage, this.speed);
    }
}
