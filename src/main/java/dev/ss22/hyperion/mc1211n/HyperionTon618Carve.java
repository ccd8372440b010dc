/*
 * Drives an optional external hole carver through reflection, so this class still loads and runs
 * when that mod is absent. The first call to available() or start() probes once for the carver and
 * tuning classes and caches their constructors, the cut field and the cut's start, tick, finish
 * and done methods. start() builds a tuning and a carver and begins a cut, then tick() must be
 * called once per game tick to grow its radius until the cut reports done or an age limit ends it.
 * All state is static, so at most one carve runs at a time, and stop() clears it.
 */
package dev.ss22.hyperion.mc1211n;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional hook into TON 618's hole carver, reached by reflection. When the mod is not installed,
 * nothing is carved and {@link #available()} reports false.
 *
 * The carver's package may carry a version segment; it is derived from this class's own package
 * (for example {@code mc1211n} gives {@code mc1211.}).
 */
public final class HyperionTon618Carve {

	private static final Logger LOGGER = LoggerFactory.getLogger("ss22-hyperion/ton618-carve");

	/**
	 * Full class names are built as a base package, then the version segment from relocate(), then
	 * one of the suffixes below.
	 */
	private static final String TON618 = "cyou.rimuru.ton618.";
	private static final String RIMULIB = "cyou.rimuru.rimulib.";
	private static final String CARVER = "hole.c";
	private static final String TUNING = "skill.Tuning";

	/** The version segment of the target packages; "" when this package carries none. */
	private static String prefix = "";

	/** Carve radius, in blocks, per unit of tuning power. */
	private static final double RADIUS_PER_POWER = 400.0;

	/** Ticks over which the carve radius grows to its full size. */
	private static final int RAMP_TICKS = 48;

	// Reflective handles, looked up once.
	private static boolean probed;
	/**
	 * True only when every required handle was found; cutDone is optional. A failed start() also
	 * sets it back to false, and because probed stays true this disables carving for the rest of
	 * the session.
	 */
	private static boolean ready;
	private static Constructor<?> carverMaker;
	private static Constructor<?> tuningMaker;
	private static Field cutField;
	private static Method cutStart;
	private static Method cutTick;
	private static Method cutFinish;
	private static Method cutDone;

	/**
	 * State of the single current carve; start() replaces it and stop() clears it.
	 */
	private static Object carver;
	private static Object cut;
	private static double fullRadius;
	private static int age;
	private static boolean running;

	private HyperionTon618Carve() {
	}

	public static boolean available() {
		probe();
		return ready;
	}

	private static void probe() {
		if (probed) {
			return;
		}
		// Marked before the attempt so a probe that fails is not repeated on every later call.
		probed = true;
		try {
			prefix = relocate();
			final Class<?> carverClass = load(TON618 + prefix + CARVER);
			final Class<?> tuningClass = load(RIMULIB + prefix + TUNING);
			carverMaker = ctor(carverClass, 3);
			tuningMaker = floats(tuningClass);

			for (Field field : carverClass.getDeclaredFields()) {
				// The cut type cannot be named at compile time, so the first declared field whose
				// type name ends with the nested name CarveApi$Cut is taken.
				if (field.getType().getName().endsWith("CarveApi$Cut")) {
					field.setAccessible(true);
					cutField = field;
					break;
				}
			}
			if (cutField != null) {
				final Class<?> cutType = cutField.getType();
				cutStart = method(cutType, "start", 0);
				cutTick = method(cutType, "tick", 1);
				cutFinish = method(cutType, "finish", 0);
				cutDone = method(cutType, "done", 0);
			}

			// cutDone is left out on purpose; without it only the age limit in tick() ends a
			// carve.
			ready = carverMaker != null && tuningMaker != null && cutField != null
					&& cutStart != null && cutTick != null && cutFinish != null;
			if (ready) {
				LOGGER.info("TON 618 ground-breaker reached (package '{}')", prefix);
			} else {
				LOGGER.warn("TON 618 is installed but its ground-breaker came up incomplete "
						+ "(package '{}'): carver {}, tuning {}, cut {}, start {}, tick {}, finish {}",
						prefix, carverMaker != null, tuningMaker != null, cutField != null,
						cutStart != null, cutTick != null, cutFinish != null);
			}
		} catch (ClassNotFoundException missing) {
			// A missing class is the normal case when the mod is not installed, so it is logged
			// only at debug level.
			ready = false;
			LOGGER.debug("TON 618 is not installed (looked for '{}')", missing.getMessage());
		} catch (ReflectiveOperationException | LinkageError e) {
			ready = false;
			LOGGER.warn("TON 618 is installed but its ground-breaker could not be reached", e);
		}
	}

	/**
	 * Derives the version segment from this class's package: the first segment starting with
	 * ".mc", with a trailing "n" dropped, followed by a dot. Returns "" when there is none.
	 */
	private static String relocate() {
		final String pack = HyperionTon618Carve.class.getPackageName();
		final int start = pack.indexOf(".mc");
		if (start < 0) {
			return "";
		}
		// For the package dev.ss22.hyperion.mc1211n the tail is "mc1211n", which has no further
		// dot, so the whole tail becomes mc.
		final String tail = pack.substring(start + 1);
		final int end = tail.indexOf('.');
		String mc = end < 0 ? tail : tail.substring(0, end);
		// A bare "mc" segment is shorter than three characters and yields no prefix.
		if (mc.startsWith("mc") && mc.length() >= 3) {
			if (mc.endsWith("n")) {
				mc = mc.substring(0, mc.length() - 1);
			}
			return mc + ".";
		}
		return "";
	}

	public static boolean start(ServerLevel level, Vec3 centre, double radius) {
		if (!available() || level == null || centre == null || radius <= 0.0) {
			return false;
		}
		// Finishes any carve already running before a new one takes over the shared state.
		stop();
		try {
			// Power scales with the requested radius.
			float power = (float) (radius / RADIUS_PER_POWER);
			final Object tuning = tuningMaker.newInstance(power, 1f, 1f, 1f);
			carver = carverMaker.newInstance(level, centre, tuning);
			cut = cutField.get(carver);
			final Object started = cutStart.invoke(cut);
			// If start returns an object of the cut's type, later tick, finish and done calls go
			// to that object instead of the field's value.
			if (started != null && cutField.getType().isInstance(started)) {
				cut = started;
			}
			fullRadius = radius;
			age = 0;
			running = true;
			LOGGER.info("TON 618 hole carve started: {} blocks across at {} (package '{}'), power {}",
					Math.round(radius), centre, prefix, String.format("%.3f", power));
			return true;
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Turns off carving for the session, because available() will keep returning false.
			ready = false;
			stop();
			LOGGER.warn("TON 618 would not start its own carve", e);
			return false;
		}
	}

	/** Advances a running carve by one tick, finishing it when it reports done or runs too long. */
	public static void tick() {
		if (!running || cut == null) {
			return;
		}
		try {
			// Radius eases in over RAMP_TICKS.
			final double grow = Math.max(0.0, Math.min(1.0, age / (double) RAMP_TICKS));
			cutTick.invoke(cut, fullRadius * Math.pow(grow, 1.5));
			age++;
			// The age limit ends a carve that never reports done.
			if ((cutDone != null && Boolean.TRUE.equals(cutDone.invoke(cut))) || age > RAMP_TICKS + 250) {
				cutFinish.invoke(cut);
				running = false;
				LOGGER.info("TON 618 hole carve complete: {} blocks across in {} ticks",
						Math.round(fullRadius), age);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// The cut is kept, but with running false a later stop() will not call finish on it
			// again.
			running = false;
			LOGGER.warn("TON 618 hole carve failed at tick {}", age, e);
		}
	}

	/** Idempotent. */
	public static void stop() {
		// finish is called only on a running carve, so a carve that tick() already finished is not
		// finished a second time.
		if (cut != null && running) {
			try {
				cutFinish.invoke(cut);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				// Finishing is best-effort; the state is cleared either way.
			}
		}
		running = false;
		cut = null;
		carver = null;
	}

	private static Class<?> load(final String name) throws ClassNotFoundException {
		// Passing false keeps the class from being initialised, so probing runs none of its static
		// code.
		return Class.forName(name, false, HyperionTon618Carve.class.getClassLoader());
	}

	private static Constructor<?> ctor(final Class<?> owner, final int params) {
		for (final Constructor<?> candidate : owner.getDeclaredConstructors()) {
			// Takes the first public constructor with that parameter count; if the class declares
			// more than one, which one wins depends on reflection order.
			if (Modifier.isPublic(candidate.getModifiers()) && candidate.getParameterCount() == params) {
				candidate.setAccessible(true);
				return candidate;
			}
		}
		return null;
	}

	private static Constructor<?> floats(final Class<?> owner) {
		for (final Constructor<?> candidate : owner.getDeclaredConstructors()) {
			final Class<?>[] types = candidate.getParameterTypes();
			if (types.length != 4) {
				continue;
			}
			if (types[0] == float.class && types[1] == float.class && types[2] == float.class
					&& types[3] == float.class) {
				candidate.setAccessible(true);
				return candidate;
			}
		}
		return null;
	}

	private static Method method(final Class<?> owner, final String name, final int params) {
		// getMethods covers only public methods, inherited ones included, and the first match by
		// name and parameter count is used whatever the parameter types.
		for (final Method candidate : owner.getMethods()) {
			if (candidate.getName().equals(name) && candidate.getParameterCount() == params) {
				return candidate;
			}
		}
		return null;
	}

}
