/*
 * Runs one crater carve at a time by driving an externally loaded carver and its cut object
 * through reflection. The first call to available or start runs probe, which loads the carver and
 * Tuning classes, picks their constructors and binds the cut's start, tick, finish and done
 * methods into static fields. start builds a Tuning from the radius, constructs the carver, takes
 * its cut and starts it. tick must then be called once per game tick to widen the cut until it
 * finishes, and stop ends a live carve early. All state is static, so a new start always stops the
 * previous carve first.
 */
package dev.ss22.hyperion.mc1201;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cuts Hyperion's crater through TON 618's own ground-breaker ({@code hole.c} and its
 * {@code CarveApi$Cut}), reached by reflection so Hyperion needs no compile-time
 * dependency on it. The TON 618 and RimuLib packages are looked up under the same
 * version segment as Hyperion's own package.
 *
 * <p>Any mismatch leaves {@link #available()} false and is logged once.
 */
public final class HyperionTon618Carve {
    private static final Logger LOGGER = LoggerFactory.getLogger("ss22-hyperion/ton618-carve");
    /** Root namespace of every TON 618 class. */
    private static final String TON618 = "cyou.rimuru.ton618.";
    /** Root namespace of RimuLib, where Tuning lives. */
    private static final String RIMULIB = "cyou.rimuru.rimulib.";
    /** The ground-breaker's class, minus the package prefix the relocation prepends. */
    private static final String CARVER = "hole.c";
    /**
     * Like CARVER, this name is joined after its root and prefix; with prefix mc1201. the loaded
     * name ends in mc1201.skill.Tuning.
     */
    private static final String TUNING = "skill.Tuning";

    /** Version segment taken from Hyperion's own package, with a trailing dot;
     * empty when there is none. */
    private static String prefix = "";

    /** Blocks of radius per unit of TON 618 Tuning power. */
    private static final double RADIUS_PER_POWER = 400.0;

    /** Ticks over which the cut's reach eases up to the full radius. */
    private static final int RAMP_TICKS = 48;

    /**
     * probed makes probe run at most once. ready holds its verdict and is also cleared by a failed
     * start, so after that available stays false for the rest of the run.
     */
    private static boolean probed;
    private static boolean ready;
    /**
     * Reflected handles filled by probe; any of them stays null when no match is found.
     */
    private static Constructor<?> carverMaker;
    private static Constructor<?> tuningMaker;
    private static Field cutField;
    private static Method cutStart, cutTick, cutFinish, cutDone;

    // One live carve at a time.
    private static Object carver, cut;
    /**
     * State of the live carve. age counts tick calls since start and drives both the ramp and the
     * tick limit.
     */
    private static double fullRadius;
    private static int age;
    private static boolean running;

    private HyperionTon618Carve() {
    }

    /** True when TON 618 is installed and its ground-breaker answers; probes once. */
    public static boolean available() {
        probe();
        return ready;
    }
    private static void probe() {
        if (probed) return;
        // Set before any lookup, so a probe that throws is not retried on later calls.
        probed = true;

        try {
            // Computed first because both class names below are built with it.
            prefix = relocate();
            final Class<?> carverClass = load(HyperionTon618Carve.TON618 + HyperionTon618Carve.prefix + HyperionTon618Carve.CARVER);
            final Class<?> tuningClass = load(HyperionTon618Carve.RIMULIB + HyperionTon618Carve.prefix + HyperionTon618Carve.TUNING);
            // ctor takes the first public three-argument constructor that getDeclaredConstructors
            // lists, and that method returns them in no fixed order. start later calls it with
            // (ServerLevel, Vec3, Tuning).
            HyperionTon618Carve.carverMaker = ctor(carverClass, 3);
            HyperionTon618Carve.tuningMaker = floats(tuningClass);

            // The cut is found by its field type rather than a compiled reference,
            // and only its methods are bound by name.
            for (final Field f : carverClass.getDeclaredFields()) {
                // Matching on the end of the type name finds the cut field whatever its package;
                // the first such field wins.
                if (f.getType().getName().endsWith("CarveApi$Cut")) {
                    f.setAccessible(true);
                    HyperionTon618Carve.cutField = f;
                    break;
                }
            }
            if (HyperionTon618Carve.cutField != null) {
                final Class<?> cutClass = HyperionTon618Carve.cutField.getType();
                HyperionTon618Carve.cutStart = method(cutClass, "start", 0);
                HyperionTon618Carve.cutTick = method(cutClass, "tick", 1);
                HyperionTon618Carve.cutFinish = method(cutClass, "finish", 0);
                HyperionTon618Carve.cutDone = method(cutClass, "done", 0);
            }

            HyperionTon618Carve.ready = HyperionTon618Carve.carverMaker != null
                    && HyperionTon618Carve.tuningMaker != null
                    && HyperionTon618Carve.cutField != null
                    && HyperionTon618Carve.cutStart != null
                    && HyperionTon618Carve.cutTick != null
                    && HyperionTon618Carve.cutFinish != null;
            // A partial match is logged once, naming which handles are missing, and leaves every
            // later start returning false.
            if (HyperionTon618Carve.ready) {
                LOGGER.info("TON 618 ground-breaker reached (package '{}')", HyperionTon618Carve.prefix);
            } else {
                LOGGER.warn(
                        "TON 618 is installed but its ground-breaker came up incomplete (package '{}'): carver {}, tuning {}, cut {}, start {}, tick {}, finish {}",
                        HyperionTon618Carve.prefix,
                        HyperionTon618Carve.carverMaker != null,
                        HyperionTon618Carve.tuningMaker != null,
                        HyperionTon618Carve.cutField != null,
                        HyperionTon618Carve.cutStart != null,
                        HyperionTon618Carve.cutTick != null,
                        HyperionTon618Carve.cutFinish != null
                );
            }
        } catch (final ClassNotFoundException e) {
            // A missing class is the normal case when the library is absent, so it is logged only
            // at debug level.
            HyperionTon618Carve.ready = false;
            LOGGER.debug("TON 618 is not installed (looked for '{}')", e.getMessage());
        } catch (final ReflectiveOperationException | LinkageError e) {
            // Other reflection or linking errors mean the classes exist but cannot be used; these
            // are logged as a warning with the stack trace.
            HyperionTon618Carve.ready = false;
            LOGGER.warn("TON 618 is installed but its ground-breaker could not be reached", e);
        }
    }

    /** Takes the {@code mc...} segment of this class's package (e.g. {@code mc1201}),
     * drops a trailing {@code n}, and returns it with a dot; empty when there is none. */
    private static String relocate() {
        final String pkg = HyperionTon618Carve.class.getPackageName();
        final int i = pkg.indexOf(".mc");
        if (i < 0) return "";
        // For the package dev.ss22.hyperion.mc1201, i points at .mc1201, after is mc1201, there is
        // no further dot, and the method returns mc1201. (mc1201n would also give mc1201.).
        final String after = pkg.substring(i + 1);
        final int dot = after.indexOf('.');
        final String segment = dot < 0 ? after : after.substring(0, dot);
        // A bare mc, or a match that is not a whole segment, yields no prefix.
        if (!segment.startsWith("mc") || segment.length() < 3) return "";
        final String version = segment.endsWith("n") ? segment.substring(0, segment.length() - 1) : segment;
        return version + ".";
    }

    /**
     * Starts a carve of the given radius at {@code centre}; false when TON 618 is
     * unavailable, the arguments are unusable, or the carve could not be started.
     */
    public static boolean start(final ServerLevel level, final Vec3 centre, final double fullRadius) {
        // A radius of zero or less is refused before any state changes.
        if (!HyperionTon618Carve.available() || level == null || centre == null || fullRadius <= 0) return false;
        // Finishes and clears any earlier carve, because the static fields hold only one.
        HyperionTon618Carve.stop();
        try {
            // Power is the radius divided by 400, so a 400 radius gives power 1.0 and a 200 radius
            // gives 0.5.
            final float power = (float) (fullRadius / HyperionTon618Carve.RADIUS_PER_POWER);
            // new Tuning(power, 1, 1, 1)
            final Object tuning = HyperionTon618Carve.tuningMaker.newInstance(power, 1.0f, 1.0f, 1.0f);
            // new hole.c(ServerLevel, Vec3, Tuning)
            HyperionTon618Carve.carver = HyperionTon618Carve.carverMaker.newInstance(level, centre, tuning);
            // The cut is read from the new carver's field, so it belongs to this carver.
            HyperionTon618Carve.cut = HyperionTon618Carve.cutField.get(HyperionTon618Carve.carver);
            // start() may hand back a new cut; use it when it does.
            final Object started = HyperionTon618Carve.cutStart.invoke(HyperionTon618Carve.cut);
            // A null return, or one that is not a cut, leaves the cut read from the field in
            // place.
            if (started != null && HyperionTon618Carve.cutField.getType().isInstance(started)) {
                HyperionTon618Carve.cut = started;
            }
            // Carve state is set only after every reflective call has succeeded, so a throw above
            // leaves running false.
            HyperionTon618Carve.fullRadius = fullRadius;
            HyperionTon618Carve.age = 0;
            HyperionTon618Carve.running = true;
            LOGGER.info(
                    "TON 618 hole carve started: {} blocks across at {} (package '{}'), power {}",
                    Math.round(fullRadius),
                    centre,
                    HyperionTon618Carve.prefix,
                    String.format("%.3f", power)
            );
            return true;
        } catch (final ReflectiveOperationException | RuntimeException e) {
            // Clearing ready disables later starts. stop then drops the partial carver and cut,
            // without calling finish because running is still false.
            HyperionTon618Carve.ready = false;
            HyperionTon618Carve.stop();
            LOGGER.warn("TON 618 would not start its own carve", e);
            return false;
        }
    }

    /** Drives the running cut and finishes it when it is done. */
    public static void tick() {
        // Does nothing until start has succeeded, and again once the carve has ended.
        if (!HyperionTon618Carve.running || HyperionTon618Carve.cut == null) return;
        try {
            // The cut's reach eases in over RAMP_TICKS ticks, then holds at the full radius.
            final double ramp = Math.max(0, Math.min(1.0,
                    HyperionTon618Carve.age / (double) HyperionTon618Carve.RAMP_TICKS));
            // Worked example with fullRadius 400: age 0 gives span 0, age 24 gives ramp 0.5 and
            // 400 × 0.354 ≈ 141, and from age 48 on the span stays at 400.
            final double targetSpan = HyperionTon618Carve.fullRadius * Math.pow(ramp, 1.5);
            HyperionTon618Carve.cutTick.invoke(HyperionTon618Carve.cut, targetSpan);
            // age is incremented after the cut's tick, so the first call passes a span of 0.
            HyperionTon618Carve.age++;
            // Finish when the cut reports done (a cut without done relies on the limit alone), or
            // after a hard tick limit.
            if ((HyperionTon618Carve.cutDone != null && Boolean.TRUE.equals(HyperionTon618Carve.cutDone.invoke(HyperionTon618Carve.cut)))
                    || HyperionTon618Carve.age > 298) {
                HyperionTon618Carve.cutFinish.invoke(HyperionTon618Carve.cut);
                HyperionTon618Carve.running = false;
                LOGGER.info(
                        "TON 618 hole carve complete: {} blocks across in {} ticks",
                        Math.round(HyperionTon618Carve.fullRadius),
                        HyperionTon618Carve.age
                );
            }
        } catch (final ReflectiveOperationException | RuntimeException e) {
            // Ends the carve without calling finish; ready stays true, so a later start can try
            // again.
            HyperionTon618Carve.running = false;
            LOGGER.warn("TON 618 hole carve failed at tick {}", HyperionTon618Carve.age, e);
        }
    }

    public static void stop() {
        // finish runs only for a carve still in progress, and its errors are swallowed so the
        // references below are always cleared.
        if (HyperionTon618Carve.cut != null && HyperionTon618Carve.running) {
            try {
                HyperionTon618Carve.cutFinish.invoke(HyperionTon618Carve.cut);
            } catch (final ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        HyperionTon618Carve.running = false;
        HyperionTon618Carve.cut = null;
        HyperionTon618Carve.carver = null;
    }
    private static Class<?> load(final String name) throws ClassNotFoundException {
        // Passing false loads the class without running its static initialisers, using this
        // class's loader.
        return Class.forName(name, false, HyperionTon618Carve.class.getClassLoader());
    }

    /**
     * Only public constructors count, and the first one with the right parameter count is returned
     * whatever its parameter types are.
     */
    private static Constructor<?> ctor(final Class<?> c, final int arity) {
        for (final Constructor<?> candidate : c.getDeclaredConstructors()) {
            if (Modifier.isPublic(candidate.getModifiers()) && candidate.getParameterCount() == arity) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        return null;
    }

    /**
     * Visibility is not checked here; the constructor must take exactly four float parameters.
     */
    private static Constructor<?> floats(final Class<?> c) {
        for (final Constructor<?> candidate : c.getDeclaredConstructors()) {
            final Class<?>[] p = candidate.getParameterTypes();
            if (p.length == 4 && p[0] == float.class && p[1] == float.class && p[2] == float.class && p[3] == float.class) {
                candidate.setAccessible(true);
                return candidate;
            }
        }
        return null;
    }

    private static Method method(final Class<?> c, final String name, final int arity) {
        // getMethods covers public and inherited methods; the first one with a matching name and
        // parameter count is returned, with parameter types unchecked.
        for (final Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == arity) return m;
        }
        return null;
    }
}
