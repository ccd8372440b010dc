/*
 * Holds a fixed table of frame indices, one 8-step row per burst class, and hands out the row for
 * a burst's class. The constants give the row length and the step timing: 8 steps of 0.05 s is 0.4
 * s, which at 20 ticks a second is 8 ticks.
 */
package dev.ss22.hyperion.mc1201.client;

/**
 * The frame strip of a burst: which frame is shown at each of its steps, per class.
 */
public final class HyperionFrames {
    /**
     * Every row of BY_CLASS has exactly this many entries.
     */
    public static final int COUNT = 8;

    /** Length of one step. */
    public static final float SECONDS = 0.05f;

    /** Length of the whole strip in ticks. */
    public static final double TICKS = 8.00000011920929;

    /** Frame indices per class, one row per class. */
    private static final int[][] BY_CLASS = {
            {   2,       17,     7,        8,        15,       17,       16,        7    },
            {   9,       13,     10,       14,       17,       9,        13,       10    },
            {  11,       12,     0,        11,       1,        12,       11,        3    },
            {   1,        3,     0,        1,        6,        3,        1,         0    },
            {  38,       36,     37,       40,       43,       38,       39,       41    },
    };

    private HyperionFrames() {}

    /** The strip for this burst's class; the first class when there is no burst. */
    public static int[] of(HyperionFx fx) {
        // fx.spectralClass() must lie between 0 and 4, or the lookup throws. The row itself is returned,
        // so writing into it changes it for every later caller.
        return BY_CLASS[fx == null ? 0 : fx.spectralClass()];
    }

}
