/*
 * Defines the phase lengths in raw ticks and converts them to game ticks by dividing by PACE and
 * rounding up. Derived tick values are computed once when the class is initialised, so they must
 * stay below the raw constants they are built from.
 */
package dev.ss22.hyperion.mc1211n;

/**
 * Phase durations in raw ticks, and their conversions to game ticks at PACE raw ticks per tick.
 */
public final class HyperionTiming {

	private HyperionTiming() {
	}

	public static final int SKY_HOLD = 60;
	public static final int DESCENT = 636;
	public static final int TOTAL = 806;
	/** Raw ticks from the start of the descent. */
	public static final int NOVA_COLLAPSE_START = 175;
	public static final int NOVA_COLLAPSE = 90;
	/** Raw ticks from the start of the descent. */
	public static final int HOLE_START = 270;

	/** Raw ticks per game tick. */
	public static final float PACE = 1.4f;

	public static final int AFTERMATH = SKY_HOLD;

	/** Game-tick equivalents of the raw durations, rounded up. */
	public static final int IMPACT_TICK = (int) Math.ceil(DESCENT / (double) PACE);
	public static final int TOTAL_TICK = (int) Math.ceil(TOTAL / (double) PACE);
	public static final int AFTERMATH_TICK = (int) Math.ceil(AFTERMATH / (double) PACE);
	public static final int AFTERGLOW = 600;
	public static final int AFTERGLOW_TICK = (int) Math.ceil(AFTERGLOW / (double) PACE);
	public static final int HOLE_TAIL = 700;
	/**
	 * Because 1.4f is slightly below 1.4 as a double, 700 / PACE is just over 500 and rounds up to
	 * 501, not 500.
	 */
	public static final int HOLE_TAIL_TICK = (int) Math.ceil(HOLE_TAIL / (double) PACE);
	/** FX run until the later of the run's end and the end of the afterglow. */
	public static final int FX_TICK = Math.max(TOTAL_TICK, IMPACT_TICK + AFTERGLOW_TICK);

	/** Converts a raw tick count to game ticks, rounded up. */
	public static int at(int raw) {
		return (int) Math.ceil(raw / (double) PACE);
	}

	/**
	 * Gives 455 + at(270) = 455 + 193 = 648 game ticks from the run's start.
	 */
	public static final int HOLE_CARVE_TICK = IMPACT_TICK + at(HOLE_START);
}
