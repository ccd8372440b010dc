/*
 * Drives another mod's hole effect purely through reflection: probe() resolves that mod's classes,
 * fields and methods once, show() builds a payload and hands it to the mod's static receiver, and
 * hold() is then expected every frame to keep the resulting effect pinned and growing. All state
 * is static and shared, so the class holds at most one effect and one cutscene of its own at a
 * time. Class names are built from a relocation segment read off this class's own package, and
 * members with short names are matched by exact signature. A failed probe or take sets ready to
 * false, and after that every later show() does nothing.
 */
package dev.ss22.hyperion.mc1211n.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens TON 618's hole effect at a given point.
 *
 * <p>TON 618 and RimuLib are reached through plain reflection, with no
 * compile dependency: if any of it cannot be found, this does nothing and
 * every caller is told no. Failures are logged once.
 */
public final class HyperionTon618 {

    private static final Logger LOGGER = LoggerFactory.getLogger("ss22-hyperion/ton618");

    /**
     * Set by the first complain() call and never reset, so only one warning ever reaches the log
     * while the class is loaded; later failures are silent.
     */
    private static boolean warned;

    private static void complain(String line, Throwable error) {
        if (!warned) {
            warned = true;
            LOGGER.warn(line, error);
        }
    }

    private HyperionTon618() { }

    /** The skill class and the payload class, relative to TON 618's package. */
    private static final String SKILL = "hole.b";
    private static final String PAYLOAD = "net.e";

    /**
     * Candidate classes for the effect receiver and for the holder of the
     * effect list. Both are recognised by signature rather than by name.
     */
    private static final String FX = "client.fx.";
    /**
     * Tried in this order; the first class that declares a static method taking exactly the skill
     * and payload classes wins.
     */
    private static final String[] FX_NAMES = { "i", "j", "k", "l" };
    /**
     * Searched in order for the first static List field whose type argument is exactly the
     * effect's direct superclass.
     */
    private static final String[] LIST_NAMES = { "e", "f", "g" };
    /**
     * Loaded through rimu(), not ton(), even though it sits with the TON 618 names.
     */
    private static final String DIRECTOR = "client.cinematic.CutsceneDirector";

    /** RimuLib's cinematic classes. */
    private static final String SCENE   = "client.cinematic.Cutscene";
    private static final String SUBJECT = "client.cinematic.Subject";
    private static final String RIG     = "client.cinematic.CameraRig";
    private static final String POSE    = "client.cinematic.CameraPose";
    private static final String SHOT    = "client.cinematic.Shot";
    private static final String PATH    = "client.cinematic.Shot$Path";

    /** The relocation segment of everything we read, filled in by {@link #relocate()}. */
    private static String prefix = "";

    /**
     * Both prepend prefix, so they give the right names only after probe() has called relocate();
     * with prefix "mc1211.", ton("hole.b") yields cyou.rimuru.ton618.mc1211.hole.b.
     */
    private static String ton(String relative) { return "cyou.rimuru.ton618." + prefix + relative; }
    private static String rimu(String relative) { return "cyou.rimuru.rimulib." + prefix + relative; }

    /**
     * ARRIVE is written as the cutscene's age in collar(), and SPAN is the second argument of the
     * single viewer shot built by viewing().
     */
    private static final int ARRIVE = 434;
    private static final int ARRIVE_END = 470;
    private static final int SPAN = 4096;

    /** The effect tick a taken hole is set to. */
    private static final int HOLE_TICK = 330;
    /** The hole grows from GROW_SEED of its radius to the full radius over GROW_TICKS effect ticks. */
    private static final int GROW_TICKS = 10;
    private static final double GROW_SEED = 0.08;

    /**
     * EAT is written to both the effect's tick and clock fields by collar(), so the two stay
     * equal.
     */
    private static final int EAT = 186;
    private static final int EAT_END = 420;
    private static final int SETTLE = 430;
    private static final int DEVOUR = 298;
    /**
     * PACE is written to the cutscene's speed field; RADIUS_PER_POWER turns a width in blocks into
     * payload strength, e.g. 800 blocks gives 800 / 400 = 2.0.
     */
    private static final float PACE = 0.12080537f;
    private static final double RADIUS_PER_POWER = 400.0;

    /**
     * probed is set by the first probe() whatever the outcome; ready records whether the required
     * members were all found, later failures may turn it false, and nothing turns it back true.
     */
    private static boolean probed;
    private static boolean ready;

    /**
     * Value of the skill class's public static field a, passed as the receiver's first argument on
     * every call.
     */
    private static Object skill;
    /**
     * Widest public constructor of the payload class; build() calls it with fourteen arguments, so
     * its parameter list must match that order.
     */
    private static Constructor<?> payload;
    /**
     * Cutscene constructor from film(); null when that exact signature is absent, which makes
     * collar() return early.
     */
    private static Constructor<?> film;
    /**
     * The static receiver found on the effect class; invoked with a null target because it is
     * static.
     */
    private static Method receive;
    private static Method subjectOf;
    /**
     * effects is the static effect list; tick and clock are the first int and double instance
     * fields of the effect base class, always written together so both hold the same effect tick.
     */
    private static Field effects, tick, clock;
    /** The effect's own centres, and the radius it opens to. */
    private static Field effectStart, effectCentre, effectRadius;
    /** The full radius, and the effect tick the growth started from; -1 when not growing. */
    private static double holeRadius;
    private static int growStartTick = -1;
    /**
     * Each is left null when the declared field is missing or has another type, so most uses check
     * for null first.
     */
    private static Field sceneNow, sceneNext, sceneSubject, sceneShots, sceneAge, sceneClock, sceneSpeed, sceneSkipped;
    private static Field sceneRig, sceneFullFrame, sceneFadeIn, scenePriority, directorWeight;
    /** A CameraRig proxy that follows the player's eye. */
    private static Object playerRig;
    /**
     * Used together by viewing() to build a one-shot list; if any of them is null, viewing()
     * returns null.
     */
    private static Constructor<?> shot;
    private static Class<?> path;
    private static Constructor<?> pose;
    /**
     * Counters bumped by the two proxies and by hold(); only frames decides anything, namely when
     * hold() logs.
     */
    private static int rigAsked, pathAsked, frames;

    /** The effect index the receiver accepts, and the effect taken into the list. */
    private static int index = -1;
    /**
     * Compared by identity in hold() and clear(); null whenever no effect is held.
     */
    private static Object live;
    /** The cutscene handed to the director, if any. */
    private static Object own;
    /**
     * Game time at the moment the hole was taken, 0 when no level is loaded.
     */
    private static long born;
    /** Where the hole is pinned; restored onto the effect every frame. */
    private static Vec3 where;
    /**
     * Director statics looked up by name and parameter types; any may be null, and show() checks
     * automatic and setAutomatic before using them.
     */
    private static Method weight;
    private static Method time;
    private static Method automatic;
    private static Method setAutomatic;
    private static Method enabled;
    private static Method setEnabled;

    /**
     * Reports whether probing succeeded and no later failure turned the class off; it says nothing
     * about whether an effect is currently held.
     */
    public static boolean shown() {
        return ready;
    }

    /**
     * Opens the hole at {@code where}, sized from {@code blocks}. A call near
     * the centre of the hole already held is ignored; otherwise any held hole
     * is cleared first.
     */
    public static void show(Vec3 where, double blocks) {
        // A null point or non-positive width returns before any probing, so such calls never
        // trigger the reflective lookups.
        if (where == null || blocks <= 0) {
            return;
        }
        // Probing runs only on the first call; after that, this just returns the stored ready
        // flag.
        if (!probe()) {
            return;
        }
        // A call within 2 blocks of the pinned centre (compared squared, against 4) keeps the
        // current effect, e.g. a point 1.5 blocks away gives 2.25 and is ignored.
        if (live != null && HyperionTon618.where != null && HyperionTon618.where.distanceToSqr(where) < 2 * 2) {
            return;
        }
        // Removes any held effect and our cutscene before a new one is made, so this class keeps
        // at most one effect in the list.
        clear();
        try {
            // Any failure here is swallowed so that it cannot stop the new hole.
            HyperionFilm.clear();
        } catch (Throwable e) {
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a player the actor id is -1 and yaw 0; -1 is also the actor find() uses for its
        // test payloads.
        int actor = mc.player == null ? -1 : mc.player.getId();
        float yaw = mc.player == null ? 0.0f : mc.player.getYRot();
        double strength = blocks / RADIUS_PER_POWER;
        try {
            if (index < 0) {
                // Find, once, the effect index the receiver accepts.
                index = find(where, yaw, strength);
            }
            // When no accepted index was found, ready is turned off, so every later show() stops
            // at probe().
            if (index < 0) {
                ready = false;
                return;
            }
            Object packet = build(index, actor, where, yaw, strength);
            // The list is read live; growth in its size across the receive call is the only way
            // the taken effect is recognised.
            List<?> holes = list();
            int before = holes.size();
            // Keep the director out of automatic mode while the payload is
            // received, and switch it back on afterwards.
            boolean wasAutomatic = automatic == null || Boolean.TRUE.equals(automatic.invoke(null));
            if (wasAutomatic && setAutomatic != null) {
                setAutomatic.invoke(null, false);
            }
            // The finally block restores automatic mode even when the receiver throws; that
            // exception then reaches the catch below.
            try {
                receive.invoke(null, skill, packet);
            } finally {
                if (wasAutomatic && setAutomatic != null) {
                    setAutomatic.invoke(null, true);
                }
            }
            // No growth means the receiver rejected or discarded the payload, and ready is turned
            // off for good.
            if (holes.size() <= before) {
                ready = false;
                complain("TON 618 built the hole and then dropped it; there will be none", null);
                return;
            }
            // The new effect is the last one in the list.
            Object hole = holes.get(holes.size() - 1);
            // Held by identity; hold() and clear() find it in the list again by object rather than
            // by index.
            live = hole;
            HyperionTon618.where = where;
            born = mc.level == null ? 0 : mc.level.getGameTime();
            // Both tick fields are forced to the same value, so the effect starts at HOLE_TICK and
            // hold() measures growth from there.
            tick.setInt(hole, HOLE_TICK);
            clock.setDouble(hole, HOLE_TICK);
            // The centre fields are optional; without them the effect keeps the position the
            // payload gave it.
            if (effectStart != null && effectCentre != null) {
                effectStart.set(hole, where);
                effectCentre.set(hole, where);
            }
            if (effectRadius != null) {
                // Start from a fraction of the effect's own radius; hold() grows it back.
                holeRadius = effectRadius.getDouble(hole);
                // An effect radius of 50, for example, starts at 50 * 0.08 = 4, and hold() grows
                // it back to 50 over 10 effect ticks.
                effectRadius.setDouble(hole, holeRadius * GROW_SEED);
                growStartTick = HOLE_TICK;
            } else {
                // Without a radius field there is nothing to grow, and hold() skips that step.
                growStartTick = -1;
            }
            LOGGER.info(
                    "TON 618 took the hole: {} blocks across at {}, effect tick {}.",
                    Math.round(blocks),
                    where,
                    HOLE_TICK
            );
        } catch (ReflectiveOperationException | RuntimeException fault) {
            // Drops the references from this attempt and turns ready off; the effect list itself
            // is not touched here.
            ready = false;
            live = null;
            own = null;
            HyperionTon618.where = null;
            complain("TON 618 would not take the hole; there will be none", fault);
        }
    }

    /**
     * Called every frame: keeps the effect at its centre, grows its radius,
     * and forgets it once it has left the effect list.
     */
    public static void hold() {
        // Nothing is done until show() has taken an effect.
        if (live == null) {
            return;
        }
        try {
            // Once the mod drops the effect from its list on its own, only our references are
            // cleared, since there is nothing left to remove.
            if (!list().contains(live)) {
                forget();
                return;
            }
            // Rewritten every frame so the effect stays at where even if it moves its own centres.
            if (effectStart != null && effectCentre != null && where != null) {
                effectStart.set(live, where);
                effectCentre.set(live, where);
            }
            if (growStartTick >= 0 && effectRadius != null && tick != null) {
                // Cubic ease-out from the seed to the full radius, driven by the effect's own tick.
                float grow = (tick.getInt(live) - growStartTick) / (float) GROW_TICKS;
                // Reaching the full radius sets growStartTick to -1, so later frames leave the
                // radius alone; a tick below the start is clamped to the seed size.
                if (grow >= 1) {
                    grow = 1;
                    growStartTick = -1;
                } else if (grow < 0) {
                    grow = 0;
                }
                float eased = 1 - (1 - grow) * (1 - grow) * (1 - grow);
                effectRadius.setDouble(live, holeRadius * (GROW_SEED + (1 - GROW_SEED) * eased));
            }
            frames++;
            // Logs on frame 20 and then on every 200th frame, reporting whether the director's
            // current cutscene is the one this class placed.
            if (frames == 20 || frames % 200 == 0) {
                int age = tick == null ? -1 : tick.getInt(live);
                Object film = sceneNow == null ? null : sceneNow.get(null);
                LOGGER.info(
                        "hole frame {}: effect tick {}, director has a film: {}, our film: {}",
                        frames,
                        age,
                        film != null,
                        film == own
                );
            }
        } catch (ReflectiveOperationException | RuntimeException fault) {
            // A failure here only forgets the effect; unlike a failure in show(), it does not turn
            // ready off.
            LOGGER.warn("hole hold failed at frame {}: {}", frames, fault.toString());
            forget();
        }
    }

    /**
     * Takes down both the cutscene and the effect this class placed; does nothing when neither
     * exists.
     */
    public static void clear() {
        if (own != null) {
            // Flag our cutscene skipped and take it off the director if it is current or pending.
            try {
                if (sceneSkipped != null) {
                    sceneSkipped.setBoolean(own, true);
                }
                // Identity checks leave the director alone if another cutscene has already
                // replaced ours.
                if (sceneNow != null && sceneNow.get(null) == own) {
                    sceneNow.set(null, null);
                }
                if (sceneNext != null && sceneNext.get(null) == own) {
                    sceneNext.set(null, null);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
            }
            // own is dropped even if the reflective writes above failed.
            own = null;
        }
        if (live == null) {
            return;
        }
        try {
            // A failed removal is ignored; the references are cleared anyway, so hold() stops
            // touching the entry.
            list().remove(live);
        } catch (ReflectiveOperationException | RuntimeException e) {
        }
        live = null;
        where = null;
    }

    /**
     * Resolves, once, the classes, fields and methods used here. The effect
     * class is the one with a static receiver of the skill and the payload.
     */
    private static boolean probe() {
        // Only the first call does the work; later calls return the remembered outcome, including
        // a failure.
        if (probed) {
            return ready;
        }
        probed = true;
        // Must run before any ton() or rimu() call, because both read prefix.
        prefix = relocate();
        Class<?> holeClass;
        Class<?> payloadClass;
        try {
            // Missing skill or payload classes are treated as the mod being absent, and this
            // returns quietly without logging.
            holeClass = load(ton(SKILL));
            payloadClass = load(ton(PAYLOAD));
        } catch (ClassNotFoundException | LinkageError e) {
            ready = false;
            return false;
        }
        try {
            Method receiver = null;
            Class<?> effectClass = null;
            for (String name : FX_NAMES) {
                Class<?> candidate = optional(ton(FX + name));
                if (candidate == null) {
                    continue;
                }
                Method method = receiver(candidate, holeClass, payloadClass);
                if (method != null) {
                    receiver = method;
                    effectClass = candidate;
                    break;
                }
            }
            // No candidate with a matching static receiver is treated like a missing class and
            // reported once through complain().
            if (effectClass == null) {
                throw new ClassNotFoundException(
                        "no TON 618 effect receiver under " + ton(FX)
                );
            }

            // The effect list is the static list whose element type is the effect's base class.
            Class<?> base = effectClass.getSuperclass();
            // An effect class that extends Object directly has no shared base to search lists for,
            // so probing stops here.
            if (base == null || base == Object.class) {
                throw new ClassNotFoundException("TON 618's effect has no shared base class");
            }
            Field list = null;
            // When no list is found, list stays null, and ready then ends up false instead of
            // anything throwing.
            for (String name : LIST_NAMES) {
                Class<?> candidate = optional(ton(FX + name));
                if (candidate == null) {
                    continue;
                }
                Field found = list(candidate, base);
                if (found != null) {
                    list = found;
                    break;
                }
            }

            // getField finds only a public field named a, inherited ones included; if it is
            // absent, the exception lands in the catch below.
            skill = holeClass.getField("a").get(null);
            payload = constructor(payloadClass);
            receive = receiver;
            effects = list;
            // Matched by type alone: the first int and the first double instance field that the
            // reflection API lists for the base class.
            tick = field(base, int.class, false);
            clock = field(base, double.class, false);
            // Fixed field names on the base and effect classes; each stays null when absent or
            // typed differently, and show() and hold() allow for that.
            effectStart = named(base, Vec3.class, "c");
            effectCentre = named(base, Vec3.class, "d");
            effectRadius = named(effectClass, double.class, "w");

            // These RimuLib classes must load for probing to finish: a missing one throws
            // ClassNotFoundException and turns ready off, even though show() and hold() use none
            // of them directly.
            Class<?> subjectClass = load(rimu(SUBJECT));
            Class<?> sceneClass = load(rimu(SCENE));
            Class<?> directorClass = load(rimu(DIRECTOR));
            // First no-argument instance method on the effect class whose return type is exactly
            // Subject; collar() uses it to learn the effect's subject.
            subjectOf = returns(effectClass, subjectClass);
            sceneNow = named(directorClass, sceneClass, "current");
            sceneNext = named(directorClass, sceneClass, "pending");
            sceneSubject = named(sceneClass, subjectClass, "subject");
            sceneShots = named(sceneClass, List.class, "shots");
            sceneAge = named(sceneClass, int.class, "age");
            sceneClock = named(sceneClass, float.class, "elapsed");
            sceneSpeed = named(sceneClass, float.class, "speed");
            sceneSkipped = named(sceneClass, boolean.class, "skipped");
            sceneRig = named(sceneClass, load(rimu(RIG)), "rig");
            sceneFullFrame = named(sceneClass, boolean.class, "fullFrame");
            sceneFadeIn = named(sceneClass, int.class, "fadeIn");
            scenePriority = named(sceneClass, int.class, "priority");
            directorWeight = named(directorClass, float.class, "lastWeight");
            pose = pose(load(rimu(POSE)));
            path = load(rimu(PATH));
            shot = shot(load(rimu(SHOT)), path);
            // The rig proxy is built once and reused for every cutscene.
            playerRig = rig(load(rimu(RIG)), load(rimu(POSE)));
            weight = static_(directorClass, "weight", float.class, subjectClass);
            time = static_(directorClass, "time", float.class, subjectClass, float.class);
            film = film(sceneClass, subjectClass);
            automatic = static_(directorClass, "automatic", boolean.class);
            setAutomatic = static_(directorClass, "setAutomatic", boolean.class, boolean.class);
            enabled = static_(directorClass, "enabled", boolean.class);
            setEnabled = static_(directorClass, "setEnabled", boolean.class, boolean.class);
            // Only these six members decide readiness; every cutscene and director member may be
            // null.
            ready = payload != null && receive != null && effects != null && tick != null
                    && clock != null && skill != null;
            // list is non-null inside this branch because ready requires effects, which was set
            // from it.
            if (ready) {
                LOGGER.info(
                        "TON 618 reached (package '{}'): effect {} on base {}, effects {}.",
                        prefix.isEmpty() ? "none" : prefix,
                        effectClass.getSimpleName(),
                        base.getSimpleName(),
                        list.getName()
                );
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError fault) {
            // LinkageError is also caught, so a class that fails to link turns the feature off
            // instead of escaping to the caller.
            ready = false;
            complain("TON 618 is installed but its hole could not be reached", fault);
        }
        return ready;
    }

    /**
     * The relocation segment read off this class's own package: the segment
     * starting with {@code mc}, without a trailing {@code n}, followed by a
     * dot. Empty when the package has no such segment.
     */
    private static String relocate() {
        // For this package, dev.ss22.hyperion.mc1211n.client: the match starts at .mc1211n, the
        // segment up to the next dot is mc1211n, the trailing n is dropped, and the result is
        // "mc1211.". Only the first ".mc" counts.
        String self = HyperionTon618.class.getPackageName();
        int at = self.indexOf(".mc");
        if (at < 0) {
            return "";
        }
        String segment = self.substring(at + 1);
        int dot = segment.indexOf('.');
        String relocation = dot < 0 ? segment : segment.substring(0, dot);
        // At most one trailing n is removed.
        if (relocation.endsWith("n")) {
            relocation = relocation.substring(0, relocation.length() - 1);
        }
        return relocation + ".";
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        // Loads without initialising, so probing a candidate class does not run its static
        // initialiser.
        return Class.forName(
                name,
                false,
                HyperionTon618.class.getClassLoader()
        );
    }

    /** Loads a class, or null if it is absent. */
    private static Class<?> optional(String name) {
        try {
            return load(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Parameter types are compared with ==, so a method declared over a supertype or subtype does
     * not match; the first match in listing order wins.
     */
    private static Method receiver(Class<?> holder, Class<?> skillClass, Class<?> payloadClass) {
        for (Method method : holder.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] argument = method.getParameterTypes();
            if (argument[0] == skillClass && argument[1] == payloadClass) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /** A static list field whose single type argument is exactly this element type. */
    private static Field list(Class<?> holder, Class<?> element) {
        for (Field field : holder.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())
                    || !List.class.isAssignableFrom(field.getType())) {
                continue;
            }
            // A raw List, a wildcard argument or a subclass of element does not match, because
            // only a type argument equal to element passes.
            if (field.getGenericType() instanceof ParameterizedType generic
                    && generic.getActualTypeArguments().length == 1
                    && generic.getActualTypeArguments()[0] == element) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Hands the director a cutscene for the effect's subject: our own viewer
     * shot if one can be built, else the shots of a current or pending
     * cutscene, preferring one for the same subject.
     */
    private static void collar(Object hole, Vec3 where, double blocks) throws ReflectiveOperationException {
        // Without the director's current field, the Cutscene constructor or a subject accessor
        // there is nothing to hand over, and nothing is changed.
        if (sceneNow == null || film == null || subjectOf == null) {
            return;
        }
        // The subject is asked of the effect itself.
        Object subject = subjectOf.invoke(hole);
        // A viewer shot built here takes precedence; shots from other cutscenes are borrowed only
        // when it cannot be built.
        List<?> shots = viewing();
        if (shots == null) {
            Object enqueued = sceneNext == null ? null : sceneNext.get(null);
            Object current = sceneNow.get(null);
            // A pending cutscene for the same subject beats a current one; after that any pending
            // cutscene, then any current one, supplies the shots.
            Object theirs = pick(enqueued, subject);
            if (theirs == null) {
                theirs = pick(current, subject);
            }
            shots = shots(theirs);
            if (shots == null) {
                shots = shots(enqueued);
            }
            if (shots == null) {
                shots = shots(current);
            }
        }
        // No shots means no cutscene, and ready is turned off, so later show() calls stop at
        // probe().
        if (shots == null || shots.isEmpty()) {
            complain("TON 618's hole has no film to stand in; there will be none", null);
            ready = false;
            return;
        }
        // Arguments follow the constructor resolved by film(): the subject, two empty strings,
        // 0xFFFFFF, 0 and the shot list.
        Object cut = film.newInstance(subject, "", "", 0xFFFFFF, 0, shots);
        // The optional fields are each set only when probe() found them.
        if (scenePriority != null) {
            scenePriority.setInt(cut, 1000);
        }
        if (sceneFullFrame != null) {
            sceneFullFrame.setBoolean(cut, true);
        }
        if (sceneFadeIn != null) {
            sceneFadeIn.setInt(cut, 1300);
        }
        if (sceneSpeed != null) {
            sceneSpeed.setFloat(cut, PACE);
        }
        if (playerRig != null && sceneRig != null) {
            sceneRig.set(cut, playerRig);
        }
        sceneClock.setFloat(cut, ARRIVE);
        sceneAge.setInt(cut, ARRIVE);
        own = cut;
        // Seat ours directly on the director and drop anything pending.
        sceneNow.set(null, cut);
        if (sceneNext != null) {
            sceneNext.set(null, null);
        }
        // The effect's tick and clock move to EAT together, just as show() sets them together.
        tick.setInt(hole, EAT);
        clock.setDouble(hole, EAT);
        LOGGER.info(
                "TON 618 took the hole: {} blocks across at {}, its film on tick {} eating from tick {}.",
                Math.round(blocks),
                where,
                ARRIVE,
                EAT
        );
    }

    /** The shots of a film, or null if it has none. */
    private static List<?> shots(Object cut) throws IllegalAccessException {
        // A missing list and an empty one both give null, so callers can chain fallbacks with a
        // single null test.
        if (cut == null || sceneShots == null) {
            return null;
        }
        Object value = sceneShots.get(cut);
        return value instanceof List<?> list && !list.isEmpty() ? list : null;
    }

    /** The film if it is for exactly this subject, else null. */
    private static Object pick(Object cut, Object subject) throws IllegalAccessException {
        // Compared by identity: only the very subject object that the effect returned counts.
        if (cut == null || subject == null || sceneSubject.get(cut) != subject) {
            return null;
        }
        return cut;
    }

    /**
     * Drops references without touching the effect list or the director, for when the effect is
     * already gone; clear() is the variant that removes things.
     */
    private static void forget() {
        live = null;
        own = null;
        where = null;
        growStartTick = -1;
    }

    /** The public declared constructor with the most parameters, set accessible. */
    private static Constructor<?> constructor(Class<?> type) {
        // Ties keep the first constructor seen, since only a strictly longer parameter list
        // replaces the current choice.
        Constructor<?> widest = null;
        for (Constructor<?> candidate : type.getDeclaredConstructors()) {
            if (!Modifier.isPublic(candidate.getModifiers())) {
                continue;
            }
            if (widest == null || candidate.getParameterCount() > widest.getParameterCount()) {
                widest = candidate;
            }
        }
        if (widest != null) {
            widest.setAccessible(true);
        }
        return widest;
    }

    /**
     * The Cutscene constructor taking a subject, two strings, two ints and
     * the shot list.
     */
    private static Constructor<?> film(Class<?> sceneClass, Class<?> subjectClass) {
        try {
            Constructor<?> constructor = sceneClass.getDeclaredConstructor(
                    subjectClass, String.class, String.class, int.class, int.class, List.class
            );
            constructor.setAccessible(true);
            return constructor;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * The first field of exactly this type (any list for {@code List.class})
     * that is static or not as asked.
     */
    private static Field field(Class<?> holder, Class<?> type, boolean staticField) {
        for (Field field : holder.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) != staticField) {
                continue;
            }
            Class<?> declared = field.getType();
            // For List.class any List subtype matches; every other type must match exactly, so
            // int.class never matches an Integer field.
            if (type == List.class ? List.class.isAssignableFrom(declared) : declared == type) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * The first instance method without parameters that returns exactly this
     * type, declared on the class itself.
     */
    private static Method returns(Class<?> holder, Class<?> returnType) {
        // The first match in listing order wins; static or parameterised methods are skipped.
        for (Method method : holder.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                continue;
            }
            if (method.getReturnType() == returnType) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /** The declared field of this name, if its type is exactly this type. */
    private static Field named(Class<?> holder, Class<?> type, String name) {
        try {
            Field field = holder.getDeclaredField(name);
            // A field with the right name but another type is treated as absent.
            if (field.getType() != type) {
                return null;
            }
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** A declared method by name and parameter types; the result type is not checked. */
    private static Method static_(Class<?> holder, String name, Class<?> result, Class<?>... parameters) {
        try {
            // getDeclaredMethod sees only methods declared on holder itself, not inherited ones.
            Method method = holder.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Reads the static list on every call; callers reach this only after a successful probe(),
     * when effects is set.
     */
    private static List<?> list() throws IllegalAccessException {
        return (List<?>) effects.get(null);
    }

    /**
     * Tries each effect index until the receiver adds an effect to the list;
     * that test effect is removed again.
     */
    private static int find(Vec3 where, float yaw, double strength) throws ReflectiveOperationException {
        List<?> holes = list();
        // Indices 0 to 63 are tried in order; a rejected payload leaves the list unchanged, and
        // the next index is tried.
        for (int effect = 0; effect < 64; effect++) {
            int before = holes.size();
            // Test payloads use actor -1, not the player's id.
            receive.invoke(null, skill, build(effect, -1, where, yaw, strength));
            if (holes.size() > before) {
                // The accepted test effect is taken to be the appended one, so it is removed from
                // the end.
                holes.remove(holes.size() - 1);
                return effect;
            }
        }
        return -1;
    }

    private static Object build(int effect, int actor, Vec3 where, float yaw, double strength)
            throws ReflectiveOperationException {
        // Fourteen arguments in the payload constructor's order: index, actor, the point given
        // twice, yaw, 0L, an empty int array, 0, the strength as a float, and 1.0f.
        return payload.newInstance(
                effect,
                actor,
                where.x, where.y, where.z,
                where.x, where.y, where.z,
                yaw,
                0L, new int[0],
                0,
                (float) strength,
                1.0f
        );
    }

    /** A single shot over the viewer path, or null if it cannot be built. */
    private static List<?> viewing() {
        // If any of the three is missing, collar() falls back to borrowing shots from other
        // cutscenes.
        if (shot == null || path == null || pose == null) {
            return null;
        }
        try {
            Object pathing = viewer(path, pose);
            // One shot, built with 0, SPAN and 0, over the proxy path.
            Object view = shot.newInstance(0, SPAN, 0, pathing);
            List<Object> list = new ArrayList<>(1);
            list.add(view);
            return list;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** A Path proxy whose {@code pose} answers with the player's eye. */
    private static Object viewer(Class<?> pathing, Constructor<?> view) {
        // The proxy implements only the Path interface and uses Path's own class loader, so that
        // interface is visible to it.
        return Proxy.newProxyInstance(
                pathing.getClassLoader(),
                new Class<?>[] { pathing },
                (proxy, method, args) -> {
                    // Only a three-argument pose call is answered; args[1] is taken as the partial
                    // tick when it is a Float, and 1.0 is used otherwise.
                    if ("pose".equals(method.getName())
                            && args != null && args.length == 3) {
                        pathAsked++;
                        return eye(
                                view,
                                args[1] instanceof Float v ? v : 1.0f
                        );
                    }
                    if ("toString".equals(method.getName())) {
                        return "ss22-hyperion viewer";
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    // Any other method answers null; for a method with a primitive return type,
                    // the proxy machinery turns that into a NullPointerException.
                    return null;
                }
        );
    }

    /**
     * A pose at the player's eye looking along their view, with their field
     * of view; a fixed pose when there is no player.
     */
    private static Object eye(Constructor<?> view, float partial) throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the pose sits at the origin, looking toward +Z, with a field of view of
        // 70.
        if (mc.player == null) {
            return view.newInstance(
                    Vec3.ZERO, new Vec3(0, 0, 1), 70.0f, 0.0f
            );
        }
        Vec3 eyePos = mc.player.getEyePosition(partial);
        // look is a point one view vector ahead of the eye rather than a direction, e.g. an eye at
        // (0, 64, 0) facing +Z gives (0, 64, 1).
        Vec3 look = eyePos.add(mc.player.getViewVector(partial));
        // fov() is given null, so its second lookup always fails, and 70 is used whenever the
        // options lookup fails too.
        return view.newInstance(eyePos, look, fov(mc, null), 0.0f);
    }

    /** CameraPose's public (Vec3, Vec3, float, float) constructor. */
    private static Constructor<?> pose(Class<?> posing) {
        // getConstructor finds only public constructors, unlike the getDeclaredConstructor used
        // for Shot and Cutscene.
        try {
            Constructor<?> ctor = posing.getConstructor(
                    Vec3.class, Vec3.class, float.class, float.class
            );
            ctor.setAccessible(true);
            return ctor;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** Shot's (int, int, int, Path) constructor. */
    private static Constructor<?> shot(Class<?> shooting, Class<?> pathing) {
        try {
            Constructor<?> ctor = shooting.getDeclaredConstructor(
                    int.class, int.class, int.class, pathing
            );
            ctor.setAccessible(true);
            return ctor;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /** A CameraRig proxy whose {@code correct} answers with the player's eye. */
    private static Object rig(Class<?> rig, Class<?> poseClass) {
        // A separate pose constructor lookup; it gives null when CameraPose lacks that
        // constructor, which leaves playerRig null and the cutscene's own rig in place.
        Constructor<?> posing = pose(poseClass);
        if (posing == null) {
            return null;
        }
        return Proxy.newProxyInstance(
                rig.getClassLoader(),
                new Class<?>[] { rig },
                (proxy, method, args) -> {
                    // Answers a four-argument correct call with the eye pose, reading args[3] as
                    // the partial tick when it is a Float.
                    if ("correct".equals(method.getName())
                            && args != null && args.length == 4) {
                        rigAsked++;
                        return eye(
                                posing,
                                args[3] instanceof Float v ? v : 1.0f
                        );
                    }
                    if ("toString".equals(method.getName())) {
                        return "ss22-hyperion player rig";
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    return null;
                }
        );
    }

    /**
     * The player's field of view from the options' {@code fov()} option,
     * else the {@code fov()} of the given object, else 70.
     */
    private static float fov(Minecraft mc, Object level_renderer) {
        try {
            // Public methods only: options.fov() must return an object with a public get() that
            // yields a Number; any failure falls through to the second lookup.
            Object option = mc.options.getClass().getMethod("fov").invoke(mc.options);
            Object value = option.getClass().getMethod("get").invoke(option);
            if (value instanceof Number n) {
                return n.floatValue();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
        }
        try {
            // With a null argument, getClass() throws, and the catch turns that into the 70
            // default.
            Object value = level_renderer.getClass().getMethod("fov").invoke(level_renderer);
            return value instanceof Number n ? n.floatValue() : 70.0f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 70.0f;
        }
    }
}
