/*
 * Drives another mod's black hole effect entirely through reflection, so the client can spawn, pin
 * and remove one hole without linking against that mod. probe() runs once, builds class names from
 * a version segment, and caches the constructors, methods and fields it finds in static state.
 * show() needs that probe to succeed; it then feeds a built payload to the receiver and adopts the
 * newest entry of the shared effect list as its own. hold() is called afterwards to keep that hole
 * pinned and ease its radius up. clear() and forget() drop the references again, and nothing here
 * is synchronised.
 */
package dev.ss22.hyperion.mc1201.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side bridge to TON 618's black hole effect, reached by reflection.
 * The probe looks up the hole skill, its payload, the effect class that
 * receives both and the static list the effects live in, plus the cinematic
 * classes of the companion library. {@link #show} spawns a hole through that
 * receiver, {@link #hold} keeps it pinned and grows its radius, and
 * {@link #clear} removes it again.
 */
public final class HyperionTon618 {
    /**
     * complain() checks warned, so only the first failure is logged with its cause for the life of
     * the class; later complaints are dropped silently.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ss22-hyperion/ton618");
    private static boolean warned;

    /**
     * Name tails that ton() appends to the mod's root package. FX_NAMES are tried in order when
     * looking for the effect receiver, and LIST_NAMES when looking for the class that holds the
     * effect list.
     */
    private static final String SKILL = "hole.b";
    private static final String PAYLOAD = "net.e";
    private static final String FX = "client.fx.";
    private static final String[] FX_NAMES = {"i", "j", "k", "l"};
    private static final String[] LIST_NAMES = {"e", "f", "g"};

    /**
     * Tails that rimu() resolves against the companion library's root. Loading any of them fails
     * the whole probe, except those looked up through optional().
     */
    private static final String DIRECTOR = "client.cinematic.CutsceneDirector";
    private static final String SCENE = "client.cinematic.Cutscene";
    private static final String SUBJECT = "client.cinematic.Subject";
    private static final String RIG = "client.cinematic.CameraRig";
    private static final String POSE = "client.cinematic.CameraPose";
    private static final String SHOT = "client.cinematic.Shot";
    private static final String PATH = "client.cinematic.Shot$Path";

    /** Version package segment (for example "mc1201.") placed after the target mods' root packages. */
    private static String prefix = "";

    /** Cutscene ticks: the film starts at ARRIVE. */
    private static final int ARRIVE = 434;
    private static final int ARRIVE_END = 470;
    /**
     * 4096, passed as the second argument of the single shot that viewing() builds.
     */
    private static final int SPAN = 1024 * 4;

    /** The effect tick a freshly spawned hole is set to. */
    private static final int HOLE_TICK = 330;

    /** The ticks over which the hole's radius grows from its seed to full size. */
    private static final int GROW_TICKS = 10;
    /** The seed the hole grows from, as a fraction of its final radius. */
    private static final double GROW_SEED = 0.08;

    /** Effect ticks: the effect is set to EAT when a film is handed over. */
    private static final int EAT = 186;
    private static final int EAT_END = 420;
    private static final int SETTLE = 430;

    private static final int DEVOUR = 298;

    /** Playback speed of the cutscene handed to the director. */
    private static final float PACE = 0.12080537F;

    /** Requested size per unit of effect power. */
    private static final double RADIUS_PER_POWER = 400.0;

    /**
     * probe() sets probed before any lookup, so it runs at most once even when it fails. ready is
     * its cached answer; show() and collar() may also clear it, and since the probe never reruns,
     * every later show() then stops at the probe step.
     */
    private static boolean probed;
    private static boolean ready;

    /**
     * The static value of the skill class's public field "a", passed as the first argument of
     * every receive call.
     */
    private static Object skill;
    private static Constructor<?> payload;
    private static Method receive;
    private static Method subjectOf;
    private static Field effects;
    /**
     * tick and clock are the first non-static int and double that the base class declares.
     * getDeclaredFields has no specified order, so "first" means whatever the runtime lists first.
     */
    private static Field tick;
    private static Field clock;
    /** The effect's start and centre positions. */
    private static Field effectStart;
    private static Field effectCentre;
    /** The effect's radius. */
    private static Field effectRadius;
    /** The full radius the hole grows to. */
    private static double holeRadius;
    /** The effect tick at which growth began, or -1 when the hole is not growing. */
    private static int growStartTick = -1;

    /** Cutscene and director fields of the cinematic library, looked up by name. */
    private static Field sceneNow;
    private static Field sceneNext;
    private static Field sceneSubject;
    private static Field sceneShots;
    private static Field sceneAge;
    private static Field sceneClock;
    private static Field sceneSpeed;
    private static Field sceneSkipped;
    private static Field sceneRig;
    private static Field sceneFullFrame;
    private static Field sceneFadeIn;
    private static Field scenePriority;
    private static Field directorWeight;
    private static Object playerRig;

    private static Constructor<?> shot;
    private static Constructor<?> pose;
    private static Class<?> path;
    private static Constructor<?> film;
    /**
     * rigAsked and pathAsked count how often the two proxies answered; frames counts hold() calls
     * made while a hole is live and decides when hold() logs.
     */
    private static int rigAsked;
    private static int pathAsked;
    private static int frames;
    private static Method weight;
    private static Method time;
    /** The director's automatic and enabled switches. */
    private static Method automatic;
    private static Method setAutomatic;
    private static Method enabled;
    private static Method setEnabled;
    /**
     * The payload index that find() discovered, cached after the first success. A search that
     * finds nothing leaves it at -1, so the next show() searches again.
     */
    private static int index = -1;
    /** The effect we own, as long as it is alive. */
    private static Object live;
    /** The cutscene we handed to the director, or null. */
    private static Object own;
    /** The world's game time when our hole was formed. */
    private static long born;
    /** Where our hole was formed. */
    private static Vec3 where;

    private HyperionTon618() {}

    /**
     * The one-shot flag is set before logging, so a throwing logger still cannot cause a second
     * attempt.
     */
    private static void complain(String message, Throwable e) {
        if (warned) {
            return;
        }
        warned = true;
        LOGGER.warn(message, e);
    }

    /**
     * Reports only whether the probe succeeded and no spawn has failed since, not whether a hole
     * currently exists.
     */
    public static boolean shown() {
        return ready;
    }

    /**
     * Spawns a hole of the given size at a position, unless our live hole
     * already sits within two blocks of it.
     */
    public static void show(Vec3 where, double size) {
        // The probe runs only after these cheap argument checks, so a null position never triggers
        // class loading.
        if (where == null || size <= 0.0) {
            return;
        }
        if (!probe()) {
            return;
        }
        // A request close to our live hole is ignored, so repeated calls for the same spot do not
        // respawn it. Closeness is m_82557_ of the two positions compared with 4.0.
        if (live != null && HyperionTon618.where != null && HyperionTon618.where.m_82557_(where) < 4.0) {
            return;
        }
        // clear() withdraws our previous hole and cutscene first, so we own at most one of each at
        // any time.
        clear();
        try {
            // Any Throwable from HyperionFilm.clear is swallowed so that it can never stop the
            // spawn.
            HyperionFilm.clear();
        } catch (Throwable ignored) {
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player the payload carries entity -1 and yaw 0, the same entity that find()
        // uses for its trial payloads.
        int entity = minecraft.f_91074_ == null ? -1 : minecraft.f_91074_.m_19879_();
        float yaw = minecraft.f_91074_ == null ? 0.0F : minecraft.f_91074_.m_146908_();
        // Maps the requested size onto the payload's radius field: for example size 800 gives 800
        // / 400 = 2.0, passed to build() as a float.
        double radius = size / RADIUS_PER_POWER;
        try {
            if (index < 0) {
                // Find the payload index the receiver accepts.
                index = find(where, yaw, radius);
            }
            if (index < 0) {
                ready = false;
                return;
            }
            Object packet = build(index, entity, where, yaw, radius);
            List<?> holes = list();
            // The list size is taken before the receive call; a list that has not grown afterwards
            // means the receiver rejected the hole.
            int before = holes.size();
            // Switch the director's automatic mode off while the hole is
            // received, and switch it back on afterwards.
            boolean wasAutomatic = automatic == null || Boolean.TRUE.equals(automatic.invoke(null));
            if (wasAutomatic && setAutomatic != null) {
                setAutomatic.invoke(null, false);
            }
            try {
                receive.invoke(null, skill, packet);
            } finally {
                if (wasAutomatic && setAutomatic != null) {
                    setAutomatic.invoke(null, true);
                }
            }
            if (holes.size() <= before) {
                ready = false;
                complain("TON 618 built the hole and then dropped it; there will be none", null);
                return;
            }
            // Assumes the receiver appends, so the newest effect is the last element; that entry
            // becomes ours.
            Object hole = holes.get(holes.size() - 1);
            live = hole;
            HyperionTon618.where = where;
            // Game time of the client world, or 0 when no world is loaded.
            born = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
            // Both the integer tick and the double clock are forced to 330, so the effect's two
            // counters agree from the start.
            tick.setInt(hole, HOLE_TICK);
            clock.setDouble(hole, HOLE_TICK);
            if (effectStart != null && effectCentre != null) {
                effectStart.set(hole, where);
                effectCentre.set(hole, where);
            }
            // Start the radius from a seed; hold() grows it to full size.
            if (effectRadius != null) {
                // Whatever radius the receiver gave the effect becomes the growth target. With a
                // receiver radius of 2.0 the effect starts at 2.0 * 0.08 = 0.16, and growth is
                // timed from tick 330.
                holeRadius = effectRadius.getDouble(hole);
                effectRadius.setDouble(hole, holeRadius * GROW_SEED);
                growStartTick = HOLE_TICK;
            } else {
                growStartTick = -1;
            }
            LOGGER.info(
                "TON 618 took the hole: {} blocks across at {}, effect tick {}.",
                Math.round(size), where, HOLE_TICK
            );
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflective or runtime failure drops ownership and clears ready, which blocks all
            // later spawns because probe() will keep returning false.
            ready = false;
            live = null;
            own = null;
            HyperionTon618.where = null;
            complain("TON 618 would not take the hole; there will be none", e);
        }
    }

    /**
     * Keeps our hole where it was formed and grows its radius; forgets it once
     * it has left the effect list.
     */
    public static void hold() {
        if (live == null) {
            return;
        }
        try {
            // Once the other mod removes the effect from its list, forget() drops our references;
            // the effect itself is not touched.
            if (!list().contains(live)) {
                forget();
                return;
            }
            // Start and centre are rewritten on every call, which undoes any drift the effect
            // applies between calls.
            if (effectStart != null && effectCentre != null && where != null) {
                effectStart.set(live, where);
                effectCentre.set(live, where);
            }
            // Ease the radius from its seed to full size with a cubic ease-out.
            if (growStartTick >= 0 && effectRadius != null && tick != null) {
                // Age is measured on the effect's own tick. For example tick 335 gives age 5 and
                // progress 0.5, so remaining is 0.5, eased is 1 - 0.125 = 0.875, and the radius is
                // R * (0.08 + 0.92 * 0.875) = 0.885 R.
                int age = tick.getInt(live) - growStartTick;
                float progress = age / (float) GROW_TICKS;
                // At age 10 progress clamps to exactly 1, so the radius lands on holeRadius, and
                // growStartTick = -1 stops further resizing.
                if (progress >= 1.0F) {
                    progress = 1.0F;
                    growStartTick = -1;
                }
                // A tick below the start (age negative) clamps to the seed radius instead of
                // shrinking below it.
                if (progress < 0.0F) {
                    progress = 0.0F;
                }
                float remaining = 1.0F - progress;
                float eased = 1.0F - remaining * remaining * remaining;
                effectRadius.setDouble(live, holeRadius * (GROW_SEED + (1.0 - GROW_SEED) * eased));
            }
            frames++;
            // Logs at frame 20 and then at every multiple of 200.
            if (frames == 20 || frames % 200 == 0) {
                int tick = HyperionTon618.tick == null ? -1 : HyperionTon618.tick.getInt(live);
                Object now = sceneNow == null ? null : sceneNow.get(null);
                LOGGER.info(
                    "hole frame {}: effect tick {}, director has a film: {}, our film: {}",
                    frames, tick, now != null, now == own
                );
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failure here forgets the hole but leaves it in the effect list.
            LOGGER.warn("hole hold failed at frame {}: {}", frames, e.toString());
            forget();
        }
    }

    /** Withdraws our cutscene from the director and our hole from the effect list. */
    public static void clear() {
        if (own != null) {
            try {
                // The cutscene is first marked skipped, then removed from the director's current
                // and pending slots only where it is still ours, so another mod's cutscene is
                // never cleared.
                if (sceneSkipped != null) {
                    sceneSkipped.setBoolean(own, true);
                }
                if (sceneNow != null && sceneNow.get(null) == own) {
                    sceneNow.set(null, null);
                }
                if (sceneNext != null && sceneNext.get(null) == own) {
                    sceneNext.set(null, null);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
            // own is dropped even if the reflective calls above failed.
            own = null;
        }
        // When only a cutscene was owned, clearing stops here.
        if (live == null) {
            return;
        }
        try {
            // Removal errors are ignored; the references below are dropped either way.
            list().remove(live);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        live = null;
        where = null;
    }

    private static boolean probe() {
        if (probed) {
            return ready;
        }
        probed = true;
        // prefix must be set before ton() or rimu() build any name.
        prefix = relocate();
        Class<?> hole;
        Class<?> payloadClass;
        try {
            // If the mod is simply absent, the probe fails quietly with no warning.
            hole = load(ton(SKILL));
            payloadClass = load(ton(PAYLOAD));
        } catch (ClassNotFoundException | LinkageError ignored) {
            ready = false;
            return false;
        }
        try {
            Class<?> carrier = null;
            Method take = null;
            for (String name : FX_NAMES) {
                Class<?> candidate = optional(ton(FX + name));
                if (candidate == null) {
                    continue;
                }
                Method received = receiver(candidate, hole, payloadClass);
                if (received != null) {
                    carrier = candidate;
                    take = received;
                    break;
                }
            }
            if (carrier == null) {
                // Thrown so that the shared catch below logs the cause and clears ready.
                throw new ClassNotFoundException("no TON 618 effect receiver under " + ton(FX));
            }
            // The effect list holds the base type, and tick and clock are declared on it, so an
            // effect that extends Object directly cannot be used.
            Class<?> base = carrier.getSuperclass();
            if (base == null || base == Object.class) {
                throw new ClassNotFoundException("TON 618's effect has no shared base class");
            }

            Field list = null;
            for (String name : LIST_NAMES) {
                Class<?> candidate = optional(ton(FX + name));
                if (candidate == null) {
                    continue;
                }
                // Takes the first candidate with a static List whose element type is exactly the
                // base class. If none is found, list stays null and ready ends up false.
                list = list(candidate, base);
                if (list != null) {
                    break;
                }
            }

            // getField reaches public fields only, and get(null) requires "a" to be static.
            skill = hole.getField("a").get(null);
            payload = constructor(payloadClass);
            receive = take;
            effects = list;
            tick = field(base, Integer.TYPE, false);
            clock = field(base, Double.TYPE, false);
            // named() returns null on a name or type mismatch, so these lookups never fail the
            // probe; their users check for null.
            effectStart = named(base, Vec3.class, "c");
            effectCentre = named(base, Vec3.class, "d");
            effectRadius = named(carrier, Double.TYPE, "w");
            // The cinematic classes are loaded with load(), so a missing companion library throws
            // and fails the whole probe even after the hole parts were found.
            Class<?> subject = load(rimu(SUBJECT));
            Class<?> scene = load(rimu(SCENE));
            Class<?> director = load(rimu(DIRECTOR));
            subjectOf = returns(carrier, subject);
            sceneNow = named(director, scene, "current");
            sceneNext = named(director, scene, "pending");
            sceneSubject = named(scene, subject, "subject");
            sceneShots = named(scene, List.class, "shots");
            sceneAge = named(scene, Integer.TYPE, "age");
            sceneClock = named(scene, Float.TYPE, "elapsed");
            sceneSpeed = named(scene, Float.TYPE, "speed");
            sceneSkipped = named(scene, Boolean.TYPE, "skipped");
            sceneRig = named(scene, load(rimu(RIG)), "rig");
            sceneFullFrame = named(scene, Boolean.TYPE, "fullFrame");
            sceneFadeIn = named(scene, Integer.TYPE, "fadeIn");
            scenePriority = named(scene, Integer.TYPE, "priority");
            directorWeight = named(director, Float.TYPE, "lastWeight");
            pose = pose(load(rimu(POSE)));
            path = load(rimu(PATH));
            shot = shot(load(rimu(SHOT)), path);
            playerRig = rig(load(rimu(RIG)), load(rimu(POSE)));
            weight = static_(director, "weight", Float.TYPE, subject);
            time = static_(director, "time", Float.TYPE, subject, Float.TYPE);
            film = film(scene, subject);
            automatic = static_(director, "automatic", Boolean.TYPE);
            setAutomatic = static_(director, "setAutomatic", Boolean.TYPE, Boolean.TYPE);
            enabled = static_(director, "enabled", Boolean.TYPE);
            setEnabled = static_(director, "setEnabled", Boolean.TYPE, Boolean.TYPE);
            // Only these six are required; every cinematic member may be null and is checked where
            // it is used.
            ready = payload != null && receive != null && effects != null && tick != null && clock != null && skill != null;
            if (ready) {
                LOGGER.info(
                    "TON 618 reached (package '{}'): effect {} on base {}, effects {}.",
                    prefix.isEmpty() ? "none" : prefix,
                    carrier.getSimpleName(),
                    base.getSimpleName(),
                    list.getName()
                );
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            ready = false;
            complain("TON 618 is installed but its hole could not be reached", e);
        }
        return ready;
    }

    /**
     * Derives the version segment from this class's package: the part after
     * ".mc" up to the next dot, without a trailing "n", followed by a dot.
     */
    private static String relocate() {
        // For this package the ".mc" match yields port "mc1201.client" and name "mc1201", so the
        // result is "mc1201."; a segment like "mc1201n" loses the trailing n and gives the same
        // result.
        String package_ = HyperionTon618.class.getPackageName();
        int at = package_.indexOf(".mc");
        if (at < 0) {
            return "";
        }
        // at + 1 skips the dot so that port starts at "mc".
        String port = package_.substring(at + 1);
        int dot = port.indexOf('.');
        String name = dot < 0 ? port : port.substring(0, dot);
        if (name.endsWith("n")) {
            name = name.substring(0, name.length() - 1);
        }
        return name + ".";
    }

    private static String ton(String tail) {
        // With prefix "mc1201.", SKILL resolves to the ton618 root, then "mc1201.", then "hole.b".
        return "cyou.rimuru.ton618." + prefix + tail;
    }

    private static String rimu(String tail) {
        return "cyou.rimuru.rimulib." + prefix + tail;
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        // initialize is false, so looking a class up never runs its static initialisers, and names
        // resolve through this class's loader.
        return Class.forName(name, false, HyperionTon618.class.getClassLoader());
    }

    private static Class<?> optional(String name) {
        try {
            // LinkageError is caught as well, so a class that exists but cannot be linked counts
            // as missing too.
            return load(name);
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    private static Field list(Class<?> owner, Class<?> element) {
        for (Field field : owner.getDeclaredFields()) {
            // The type argument must be exactly the element class: a raw List, a wildcard or a
            // subclass argument is skipped.
            if (!Modifier.isStatic(field.getModifiers())
                || !List.class.isAssignableFrom(field.getType())
                || !(field.getGenericType() instanceof ParameterizedType parameterized)
                || parameterized.getActualTypeArguments().length != 1
                || parameterized.getActualTypeArguments()[0] != element) {
                continue;
            }
            field.setAccessible(true);
            return field;
        }
        return null;
    }

    /**
     * Hands the director a cutscene for the hole's subject, filmed from the
     * player's eyes or, failing that, from the shots of a pending or current
     * cutscene.
     */
    private static void collar(Object hole, Vec3 at, double size) throws ReflectiveOperationException {
        // Without the director's current slot, the cutscene constructor or the subject accessor,
        // nothing is handed over and no error is raised.
        if (sceneNow == null || film == null) {
            return;
        }
        if (subjectOf == null) {
            return;
        }
        Object subject = subjectOf.invoke(hole);
        // A shot posed at the player's eyes is preferred; the director's existing cutscenes are
        // consulted only when viewing() returns null.
        List<?> offer = viewing();
        if (offer == null) {
            // Prefer a cutscene of the same subject, then the pending one, then the current one.
            Object pending = sceneNext == null ? null : sceneNext.get(null);
            Object current = sceneNow.get(null);
            // pick() compares subjects by identity, so only a cutscene of this very subject counts
            // as "mine" before falling back to any pending or current shots.
            Object mine = pick(pending, subject);
            if (mine == null) {
                mine = pick(current, subject);
            }
            offer = shots(mine);
            if (offer == null) {
                offer = shots(pending);
            }
            if (offer == null) {
                offer = shots(current);
            }
        }
        // Having no shots to borrow disables the bridge just as a failed spawn does.
        if (offer == null || offer.isEmpty()) {
            complain("TON 618's hole has no film to stand in; there will be none", null);
            ready = false;
            return;
        }
        // Subject, two empty strings, colour 0xFFFFFF, 0 and the shot list, in the order film()
        // looked up; the list is the same instance that was offered, not a copy.
        Object blueprint = film.newInstance(subject, "", "", 0xFFFFFF, 0, offer);
        if (scenePriority != null) {
            scenePriority.setInt(blueprint, 1000);
        }
        if (sceneFullFrame != null) {
            sceneFullFrame.setBoolean(blueprint, true);
        }
        if (sceneFadeIn != null) {
            sceneFadeIn.setInt(blueprint, 1300);
        }
        if (sceneSpeed != null) {
            sceneSpeed.setFloat(blueprint, PACE);
        }
        if (playerRig != null && sceneRig != null) {
            sceneRig.set(blueprint, playerRig);
        }

        // Clock and age both start at 434, so the cutscene plays from that point instead of from
        // its beginning.
        sceneClock.setFloat(blueprint, ARRIVE);
        sceneAge.setInt(blueprint, ARRIVE);
        own = blueprint;
        // own is recorded before the director slot is set, so clear() can always withdraw the
        // cutscene once it is installed.
        sceneNow.set(null, blueprint);
        if (sceneNext != null) {
            sceneNext.set(null, null);
        }
        // The effect is moved to tick 186 on both counters when the cutscene takes over.
        tick.setInt(hole, EAT);
        clock.setDouble(hole, EAT);
        LOGGER.info(
            "TON 618 took the hole: {} blocks across at {}, its film on tick {} eating from tick {}.",
            Math.round(size), at, ARRIVE, EAT
        );
    }

    private static List<?> shots(Object scene) throws IllegalAccessException {
        if (scene == null || sceneShots == null) {
            return null;
        }
        // A missing, non-list or empty shot field all give null, which collar() treats as having
        // no shots.
        return sceneShots.get(scene) instanceof List<?> list && !list.isEmpty() ? list : null;
    }

    private static Object pick(Object scene, Object subject) throws IllegalAccessException {
        if (scene == null || subject == null) {
            return null;
        }
        // Identity comparison, not equals.
        return sceneSubject.get(scene) == subject ? scene : null;
    }

    /**
     * Unlike clear(), this only drops references and never removes anything from the effect list
     * or the director.
     */
    private static void forget() {
        live = null;
        own = null;
        where = null;
        growStartTick = -1;
    }

    /** The public constructor with the most parameters. */
    private static Constructor<?> constructor(Class<?> owner) {
        // Ties keep the first constructor found. If there is no public constructor, the result is
        // null and ready stays false.
        Constructor<?> widest = null;
        for (Constructor<?> candidate : owner.getDeclaredConstructors()) {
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

    /** The cutscene constructor: subject, two strings, two ints and the shot list. */
    private static Constructor<?> film(Class<?> scene, Class<?> subject) {
        // getDeclaredConstructor accepts any access level, which setAccessible then opens.
        try {
            Constructor<?> built = scene.getDeclaredConstructor(
                subject, String.class, String.class, Integer.TYPE, Integer.TYPE, List.class
            );
            built.setAccessible(true);
            return built;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Method receiver(Class<?> carrier, Class<?> hole, Class<?> payload) {
        // Parameter types must match exactly, so an overload that takes supertypes is not picked.
        for (Method method : carrier.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 2) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters[0] != hole || parameters[1] != payload) {
                continue;
            }
            method.setAccessible(true);
            return method;
        }
        return null;
    }

    private static Method returns(Class<?> owner, Class<?> type) {
        for (Method method : owner.getDeclaredMethods()) {
            // The first instance method with no arguments whose declared return type is exactly
            // the subject class.
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0 || method.getReturnType() != type) {
                continue;
            }
            method.setAccessible(true);
            return method;
        }
        return null;
    }

    private static Field field(Class<?> owner, Class<?> type, boolean statics) {
        for (Field field : owner.getDeclaredFields()) {
            // The statics flag selects static or instance fields; for List, any assignable type
            // matches, otherwise the type must be identical.
            if (Modifier.isStatic(field.getModifiers()) != statics) {
                continue;
            }
            Class<?> typed = field.getType();
            if (type == List.class ? List.class.isAssignableFrom(typed) : typed == type) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /** A declared field with the given name, if it has exactly the given type. */
    private static Field named(Class<?> owner, Class<?> type, String name) {
        try {
            // Only fields declared on owner itself are searched, not inherited ones.
            Field field = owner.getDeclaredField(name);
            if (field.getType() != type) {
                return null;
            }
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    private static Method static_(Class<?> owner, String name, Class<?> returns, Class<?>... args) {
        try {
            // Matched by name and exact parameter types on owner alone; the returns argument plays
            // no part in the lookup.
            Method method = owner.getDeclaredMethod(name, args);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static List<?> list() throws IllegalAccessException {
        // Only valid after a successful probe, since effects is null before then.
        return (List<?>) effects.get(null);
    }

    /**
     * Tries payload indices until the receiver adds an effect, removes that
     * trial effect again and returns the index, or -1.
     */
    private static int find(Vec3 where, float yaw, double radius) throws ReflectiveOperationException {
        // Each trial index from 0 to 63 is fed to the receiver with entity -1. The first index
        // that grows the list has its trial effect removed at once, so a found index leaves the
        // list as it was: for example, if 0 to 2 add nothing and 3 adds one, 3 is returned with
        // the size unchanged.
        List<?> holes = list();
        for (int entry = 0; entry < 64; entry++) {
            int before = holes.size();
            receive.invoke(null, skill, build(entry, -1, where, yaw, radius));
            if (holes.size() > before) {
                holes.remove(holes.size() - 1);
                return entry;
            }
        }
        return -1;
    }

    private static Object build(int entry, int entity, Vec3 where, float yaw, double radius)
        throws ReflectiveOperationException {
        // Arguments in order: index, entity, the position's three coordinates twice, yaw, 0L, an
        // empty int array, 0, the radius as a float and 1.0F; the widest public constructor must
        // accept exactly this sequence.
        return payload.newInstance(
            entry,
            entity,
            where.f_82479_,
            where.f_82480_,
            where.f_82481_,
            where.f_82479_,
            where.f_82480_,
            where.f_82481_,
            yaw,
            0L,
            new int[0],
            0,
            (float) radius,
            1.0F
        );
    }

    /** A single shot whose path poses the camera at the player's eyes. */
    private static List<?> viewing() {
        // Any failure yields null rather than an exception, so collar() falls back to borrowed
        // shots.
        if (shot == null || path == null || pose == null) {
            return null;
        }
        try {
            // One shot with the arguments 0, SPAN and 0, and a path proxy that tracks the player's
            // eyes.
            Object painted = shot.newInstance(0, SPAN, 0, viewer(path, pose));
            List<Object> beat = new ArrayList<>(1);
            beat.add(painted);
            return beat;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /** A proxy for the shot path interface whose pose(...) answers with the player's eye pose. */
    private static Object viewer(Class<?> variant, Constructor<?> minted) {
        return Proxy.newProxyInstance(
            variant.getClassLoader(),
            new Class<?>[]{variant},
            (proxy, method, args) -> {
                // pose takes three arguments; the second is used as the partial tick.
                if ("pose".equals(method.getName()) && args != null && args.length == 3) {
                    pathAsked++;
                    // The second argument is used as the partial tick when it is a Float;
                    // otherwise 1.0 is used.
                    return eye(minted, args[1] instanceof Float partialTick ? partialTick : 1.0F);
                }
                if ("toString".equals(method.getName())) {
                    return "ss22-hyperion viewer";
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                if ("equals".equals(method.getName())) {
                    // Equality is identity, matching the identityHashCode above.
                    return proxy == args[0];
                }
                // Any other interface method answers null.
                return null;
            }
        );
    }

    /** A camera pose at the player's eyes, looking along their view. */
    private static Object eye(Constructor<?> minted, float partialTick) throws ReflectiveOperationException {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a player, the pose sits at Vec3.f_82478_, looks at (0, 0, 1) and uses fov 70.
        if (minecraft.f_91074_ == null) {
            return minted.newInstance(Vec3.f_82478_, new Vec3(0.0, 0.0, 1.0), 70.0F, 0.0F);
        }

        // from is m_20299_ at the partial tick, and the look-at point adds m_20252_ at the same
        // tick to it.
        Vec3 from = minecraft.f_91074_.m_20299_(partialTick);
        return minted.newInstance(
            from, from.m_82549_(minecraft.f_91074_.m_20252_(partialTick)), fov(minecraft, null), 0.0F
        );
    }

    /** The public camera pose constructor (position, look-at point, fov, roll). */
    private static Constructor<?> pose(Class<?> poseClass) {
        try {
            // getConstructor finds public constructors only.
            Constructor<?> built = poseClass.getConstructor(Vec3.class, Vec3.class, Float.TYPE, Float.TYPE);
            built.setAccessible(true);
            return built;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /** The shot constructor {@code (int, int, int, Shot.Path)}. */
    private static Constructor<?> shot(Class<?> owner, Class<?> path) {
        try {
            Constructor<?> built =
                owner.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, path);
            built.setAccessible(true);
            return built;
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /** A proxy camera rig whose correct(...) answers with the player's eye pose. */
    private static Object rig(Class<?> rig, Class<?> poser) {
        // Without the pose constructor there is no rig, and collar() then leaves the cutscene's
        // rig unset.
        Constructor<?> minted = pose(poser);
        if (minted == null) {
            return null;
        }
        return Proxy.newProxyInstance(
            rig.getClassLoader(),
            new Class<?>[]{rig},
            (proxy, method, args) -> {
                // correct takes four arguments; the fourth is used as the partial tick.
                if ("correct".equals(method.getName()) && args != null && args.length == 4) {
                    rigAsked++;
                    // The fourth argument is used as the partial tick when it is a Float;
                    // otherwise 1.0 is used.
                    return eye(minted, args[3] instanceof Float partialTick ? partialTick : 1.0F);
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

    /** The player's FOV option, else the given object's fov(), else 70. */
    private static float fov(Minecraft minecraft, Object across) {
        try {
            Options options = minecraft.f_91066_;

            // Reads the fov option and its get() value by reflection; anything that is not a
            // Number falls through to the second attempt.
            Object option = options.getClass().getMethod("fov").invoke(options);
            Object value = option.getClass().getMethod("get").invoke(option);
            if (value instanceof Number number) {
                return number.floatValue();
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }

        try {
            // eye() passes null here, so getClass throws a NullPointerException that the catch
            // turns into 70.
            Object value = across.getClass().getMethod("fov").invoke(across);
            return value instanceof Number number ? number.floatValue() : 70.0F;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return 70.0F;
        }
    }
}
