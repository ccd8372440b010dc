/*
 * Fixes the lengths of the Hyperion sequence in record ticks and converts them to game ticks by
 * dividing by PACE and rounding up. The tick constants are computed once at class load from the
 * record constants declared above them, and at applies the same conversion to any other duration.
 * PACE is the float 1.4f, a little below 1.4, so a record value that divides evenly can round one
 * tick higher: HOLE_TAIL 700 gives 501, not 500.
 */
package dev.ss22.hyperion.mc1201;

/**
 * Shared timing for the Hyperion sequence. Durations are authored in record ticks;
 * dividing them by {@link #PACE} gives game ticks.
 */
public final class HyperionTiming {
    /** How long the swollen star hangs in the sky. */
    public static final int SKY_HOLD = 60;

    /** Record length of the descent up to impact. */
    public static final int DESCENT = 636;

    /** Record descent + impact + aftermath before pacing. */
    public static final int TOTAL = 806;

    /**
     * These three are record ticks; pass them through at before comparing them with game ticks.
     */
    public static final int NOVA_COLLAPSE_START = 175;
    public static final int NOVA_COLLAPSE = 90;
    public static final int HOLE_START = 270;

    /** Global pace: record ticks are divided by this. */
    public static final float PACE = 1.4f;

    /** Detonation-to-impact after pacing. */
    public static final int IMPACT_TICK = (int) Math.ceil(HyperionTiming.DESCENT / (double) PACE);

    /** The complete record shape after pacing. */
    public static final int TOTAL_TICK = (int) Math.ceil(TOTAL / (double) PACE);

    /**
     * 60 record ticks become ceil(60 / 1.4f) = 43 game ticks.
     */
    public static final int AFTERMATH = 60;
    public static final int AFTERMATH_TICK = (int) Math.ceil(AFTERMATH / (double) PACE);

    /** Afterglow following the impact. */
    public static final int AFTERGLOW = 600;
    public static final int AFTERGLOW_TICK = (int) Math.ceil(AFTERGLOW / (double) PACE);
    public static final int HOLE_TAIL = 700;
    public static final int HOLE_TAIL_TICK = (int) Math.ceil(HOLE_TAIL / (double) PACE);
    /**
     * With these values TOTAL_TICK is 576 and IMPACT_TICK + AFTERGLOW_TICK is 455 + 429 = 884, so
     * FX_TICK is 884.
     */
    public static final int FX_TICK = Math.max(
            HyperionTiming.TOTAL_TICK, HyperionTiming.IMPACT_TICK + HyperionTiming.AFTERGLOW_TICK
    );

    /**
     * Scales a record duration into game ticks at the global {@link HyperionTiming#PACE}.
     */
    public static int at(final int recordTick) {
        // For example, at(270) returns 193, which makes HOLE_CARVE_TICK 455 + 193 = 648.
        return (int) Math.ceil(recordTick / (double) HyperionTiming.PACE);
    }
    /** Impact tick plus the paced hole start. */
    public static final int HOLE_CARVE_TICK = HyperionTiming.IMPACT_TICK + HyperionTiming.at(HOLE_START);

    private HyperionTiming() {
    }
}
