/*
 * Maps a strike to its sequence of eight frame indices, picked by its class.
 */
package dev.ss22.hyperion.mc1211n.client;

/**
 * Frame sequences of SS-22's visual emitters, one per strike class.
 */
public final class HyperionFrames
{
    public static final int COUNT = 8;
    public static final float SECONDS = 0.05F;
    public static final double TICKS = 8.00000011920929;

    /** Frame indices per strike class. */
    private static final int[][] BY_CLASS = {
        { 2, 17, 7, 8, 15, 17, 16, 7 },
        { 9, 13, 10, 14, 17, 9, 13, 10 },
        { 11, 12, 0, 11, 1, 12, 11, 3 },
        { 1, 3, 0, 1, 6, 3, 1, 0 },
        { 38, 36, 37, 40, 43, 38, 39, 41 },
    };

    private HyperionFrames() {}

    /** The frame sequence for the strike's class; class 0 when there is no strike. */
    public static int[] of(final HyperionFx strike)
    {
        // spectralClass() must return 0 to 4; any other index throws ArrayIndexOutOfBoundsException.
        return BY_CLASS[strike == null ? 0 : strike.spectralClass()];
    }
}
