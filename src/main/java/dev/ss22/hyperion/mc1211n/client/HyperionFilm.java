/*
 * Builds and runs the camera film for one strike: play registers a Mark subject and a Cutscene
 * whose shots are lambdas that compute a CameraPose for each tick, and CutsceneDirector then
 * drives them. The take lives in static state (subject, scene, filmed, filmHome, filmLifts), and
 * playing() reads that state together with the director's clock. install hands playing() to the
 * client hooks for input, turning and the hand. script lays out shots that run on from tick 0 to
 * 712 on the strike's own clock. Every pose passes through clear, which walks the eye back toward
 * where the player stood until nearby chunks are loaded and lifts it out of terrain, while small
 * helpers supply easing, shakes and direction math.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.ClientHooks;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Terrain;

import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Directs the strike's cutscene: from over the player's shoulder, up and out
 * to the star, and back down to the impact.
 */
public final class HyperionFilm {

    /** The tick the star lands. */
    private static final int IMPACT = 636;

    /** The tick the film cuts back to the ground. */
    public static final int GROUND_CUT = 436;

    /** Strike radius the framing is scaled against. */
    private static final double BASE_RADIUS = 80.0;

    /**
     * Fraction of the way from the frame's centre to its edge at which the star is placed; the aim
     * is pitched down by atan(0.55 · tan(fov / 2)), which is about 24.8 degrees with an 80 degree
     * field.
     */
    private static final float STAR_IN_FRAME = 0.55F;

    /** Where the player stood when the take began; eyes in unloaded chunks are walked back toward it. */
    private static Vec3 filmHome = Vec3.ZERO;

    /** Camera lifts logged this take. */
    private static int filmLifts;

    /**
     * These fields are set together in play and cleared together in clear or after a failed start;
     * playing() needs subject and scene to be non-null, and linear reads subject to look up the
     * director's clock.
     */
    private static Subject subject;
    private static Cutscene scene;
    private static HyperionFx filmed;
    /**
     * Guards install so the hooks are registered only once; nothing resets it.
     */
    private static boolean installed;

    private HyperionFilm() {
    }

    /** Ties input, turning and the hand to the film; runs once. */
    public static void install() {
        if (installed) {
            return;
        }
        installed = true;
        // Each hook receives playing as a predicate rather than a fixed flag, so it follows the
        // take as it starts and ends without further calls from here.
        ClientHooks.holdInput(HyperionFilm::playing);
        ClientHooks.freezeTurn(HyperionFilm::playing);
        ClientHooks.hideHand(HyperionFilm::playing);
    }

    /** Whether this strike's film is running. */
    public static boolean playing() {
        // Needs both fields set and the scene unfinished, and treats a NaN time from the director
        // for this subject as the director no longer running it.
        return subject != null
                && scene != null
                && !scene.finished()
                && !Float.isNaN(CutsceneDirector.time(subject, 0f));
    }

    /** Anyone's take rolling, ours or not. */
    public static boolean filming() {
        return CutsceneDirector.active();
    }

    /** Whether someone else's cutscene is running. */
    public static boolean foreign() {
        // True when the director has a take that playing() does not recognise as this one.
        return CutsceneDirector.active() && !playing();
    }

    /** The take in progress, or null. */
    public static HyperionFx filmed() {
        // Returns the strike only while its take is live, so a strike left over from a finished
        // film is never handed out.
        return playing() ? filmed : null;
    }

    /** Stops the film if it is running. */
    public static void skip() {
        if (playing()) {
            // Stopping goes through the director and leaves the fields set; playing() turns false
            // once the scene reports finished or the clock reads NaN.
            CutsceneDirector.stop(subject);
        }
    }

    /** Starts the film for a strike unless another cutscene is running or cutscenes are off. */
    public static void play(HyperionFx strike) {
        // A null strike or a take already running is ignored, so a second strike during the film
        // does not restart it.
        if (strike == null || playing()) {
            return;
        }
        if (CutsceneDirector.active()) {
            // Filming must never tear somebody else's shot.
            HyperionMod.LOG.debug("SS-22 Hyperion stayed out of a cutscene that was already running.");
            return;
        }
        try {
            // Checked inside the try, so a failure while reading the director's setting is caught
            // and reported like any other start failure.
            if (!CutsceneDirector.enabled()) {
                HyperionMod.LOG.info("SS-22 Hyperion stayed out of the film: spell cutscenes are switched off.");
                return;
            }
            // subject must be assigned before the scene runs, because linear looks up shot
            // progress through the static subject rather than the scene's own subject.
            filmed = strike;
            strike.filmed();
            subject = new Mark(strike);
            scene = script(strike, subject);
            CutsceneDirector.play(scene);
            // If the director kept another take, playing() is false here, and all three fields are
            // reset so filmed() and the hooks see no take.
            if (!playing()) {
                HyperionMod.LOG.info("SS-22 Hyperion stayed out of the film: the director kept another take.");
                filmed = null;
                subject = null;
                scene = null;
                return;
            }
            HyperionMod.LOG.info(
                    "SS-22 Hyperion is filming: {} shots over {} ticks.",
                    scene.shots.size(),
                    scene.lastShotEnd());
        } catch (Throwable e) {
            // Any Throwable, linkage errors included, is reported and leaves all three fields null
            // so the next strike can try again.
            HyperionGuard.fail("film", "the strike's film", e);
            subject = null;
            scene = null;
            filmed = null;
        }
    }

    /** Drop a take and everything the film held. */
    public static void clear() {
        // Stops the director only when a subject exists, but always drops the fields, even when
        // the take had already finished.
        if (subject != null) {
            CutsceneDirector.stop(subject);
        }
        subject = null;
        scene = null;
        filmed = null;
    }

    /**
     * Must run once per take before any pose is computed, because it resets filmLifts and captures
     * filmHome. The finale branch is taken when strike.star() returns 4, and it replaces the three
     * middle shots with one longer star arrival.
     */
    private static Cutscene script(HyperionFx strike, Subject subject) {
        HyperionVisuals visuals = strike.visuals();
        Vec3 target = strike.target();
        double hoop = strike.radius();
        boolean finale = strike.star() == HyperionStars.SOL;
        filmLifts = 0;
        filmHome = subject.feet(0f);

        // Example: a render distance of 12 chunks gives 12 · 16 · 0.8 = 153.6 blocks, which caps
        // closeHoop at about 59, chaseHoop at about 94.8 and streakHoop at about 132.4; any larger
        // hoop is cut down to these values.
        double sight = viewLimit();
        // Radii for the last shots, kept inside the distance the client really draws.
        double closeHoop = Math.min(hoop, sight / 2.6);
        double chaseHoop = Math.min(hoop, sight / 1.62);
        double streakHoop = Math.min(hoop, sight / 1.16);

        Vec3 entry = visuals.entry();
        // A horizontal perpendicular to the entry direction, a quarter turn about the vertical: an
        // entry of (1, y, 0) gives (0, 0, 1), and the result is unit length only when the entry is
        // horizontal and unit.
        Vec3 side = new Vec3(-entry.z, 0.0, entry.x);

        // Shots are consecutive: each ends on the tick the next begins, from 0 through 712, and
        // the impact shot starts at IMPACT.
        List<Shot> shots = new ArrayList<>();

        // Over the player's shoulder.
        shots.add(
                Shot.cut(
                        0,
                        26,
                        (s, tick, p) -> {
                            Vec3 feet = subject.feet(tick);
                            Vec3 fwd = subject.forward();
                            // Looks at a point 0.55 ahead, 0.38 to the side and 1.32 up; the eye
                            // eases from 1.9 behind, 1.15 aside and 1.72 up to 1.55, 0.95 and
                            // 1.58, the exact values the climb starts from, so the cut does not
                            // jump.
                            Vec3 at = over(offset(feet, fwd, 0.55), side, 0.38, 1.32);
                            Vec3 eye = lift(over(offset(feet, fwd, lerp(p, -1.9f, -1.55f)), side, lerp(p, 1.15f, 0.95f), lerp(p, 1.72f, 1.58f)));
                            return pose(eye, at, lerp(p, 48f, 44f), 0f);
                        }));

        // The climb away from the player.
        shots.add(
                Shot.cut(
                        26,
                        126,
                        (s, tick, p) -> {
                            Vec3 feet = subject.feet(tick);
                            Vec3 fwd = subject.forward();
                            Vec3 at = over(offset(feet, fwd, 0.55), side, 0.38, 1.32);
                            Vec3 start = over(offset(feet, fwd, -1.55), side, 0.95, 1.58);
                            // climb runs at five times p, so the argument of settle reaches 1 at p =
                            // 0.16 and that of pull at p = 0.17, early in the shot.
                            double climb = p * 100.0 / 20.0;
                            double settle = HyperionVisuals.smooth(climb / 0.8);
                            // Both branches give 0.5 at p = 0.5, so arc runs continuously from 0
                            // to 1. With it, rise is 1.58 at arc 0, the shoulder height the eye
                            // starts from, and 1.58 × 291.14 ≈ 460 blocks above the feet at arc 1.
                            double arc = p < 0.5 ? Math.cbrt(p) / 1.587401052 : 1.0 - Math.cbrt(1.0 - p) / 1.587401052;
                            // Exponential rise from the shoulder height, eased at both ends.
                            double rise = 1.58 * Math.pow(291.1392405063291, 0.45 * arc + 0.55 * arc * arc);
                            double pull = HyperionVisuals.smooth(climb / 0.85);
                            // intercept slides horizontally from the shoulder start onto the
                            // column above the feet as settle grows, while the height comes only from
                            // rise.
                            Vec3 intercept = mixPoint(start, new Vec3(feet.x, start.y, feet.z), settle);
                            Vec3 eye = lift(new Vec3(intercept.x, feet.y + rise, intercept.z));
                            // Looks out ahead of the player as it climbs.
                            Vec3 look =
                                    mixPoint(
                                            at,
                                            new Vec3(
                                                    feet.x + fwd.x * lerp((float)pull, 2.6f, 3.6f),
                                                    feet.y + 1.0,
                                                    feet.z + fwd.z * lerp((float)pull, 2.6f, 3.6f)),
                                            pull);
                            if (finale) {
                                // Turns the look toward the sun over the last stretch of the climb.
                                float track = HyperionVisuals.smooth((arc - 0.55) / 0.45);
                                // The eased look point is turned into a direction and blended
                                // toward the sun direction by track, whose argument runs from 0 at
                                // arc 0.55 to 1 at arc 1; the result is then placed 300 blocks
                                // out.
                                look = ahead(eye, blend(bearingTo(eye, look), skySun(tick), track), 300.0);
                            }
                            // The field of view opens from 44, where the shoulder shot ended, to
                            // 60 by p = 0.58, then narrows to 56.
                            return pose(eye, look, p < 0.58f ? lerp(p / 0.58f, 44f, 60f) : lerp((p - 0.58f) / 0.42f, 60f, 56f), 0f);
                        }));

        // With finale set, starArrival holds its closest distance and narrowest field from the
        // first frame instead of closing in over the opening quarter.
        if (finale) {
            // The star's arrival, held from the first frame.
            shots.add(Shot.cut(126, 316, (s, tick, p) -> starArrival(target, side, tick, p, true)));
        } else {
            // High over the target, looking toward Earth.
            shots.add(
                    Shot.cut(
                            126,
                            172,
                            (s, tick, p) -> {
                                // Stands 1.16 hoops behind the target along the entry and drifts
                                // sideways from 0.8 to 1.42 hoops while rising from 440 to 468
                                // blocks above it.
                                Vec3 eye =
                                        lift(over(
                                                offset(
                                                        target,
                                                        entry,
                                                        -hoop * 1.16f),
                                                side,
                                                hoop * lerp(p, 0.8f, 1.42f),
                                                lerp(p, 440f, 468f)));
                                return pose(eye, ahead(eye, earthDir(eye, tick), 300.0), 54f, 0f);
                            }));
            shots.add(
                    Shot.sweep(
                            172,
                            200,
                            10,
                            (s, tick, p) -> {
                                // low is the fixed start point of the pull-away, 1.02 hoops behind
                                // the target, 0.95 hoops aside and 470 up.
                                Vec3 low =
                                        lift(over(
                                                offset(
                                                        target,
                                                        entry,
                                                        -hoop * 1.02f),
                                                side,
                                                hoop * 0.95f,
                                                470.0));
                                // Pulls away from Earth, quickly at first and drifting further as it goes.
                                double span = linear(tick, 172f, 250f);
                                // brake reaches 1 once span is about 0.256 (1 / 3.9), the same
                                // point where drift starts to grow from zero, so the first pull
                                // ends just as the further drift begins; at span = 1 drift is 1
                                // and the runway is 4800 blocks long.
                                double brake = Math.pow(Math.min(1.0, span * 3.9), 1.7);
                                double drift = Math.max(0.0, (span - 0.2564102564102564) / 0.7435897435897436);
                                // runway points away from Earth as seen from low, so the eye
                                // retreats along it while the aim still looks back at Earth.
                                Vec3 runway = earthDir(low, tick).scale(-1.0);
                                Vec3 eye = mixPoint(low, low.add(runway.scale(4200.0 + 600.0 * drift * drift)), brake);
                                return pose(eye, ahead(eye, earthDir(eye, tick), 300.0), 58f, 0f);
                            }));
            shots.add(Shot.cut(200, 316, (s, tick, p) -> starArrival(target, side, tick, p)));
        }

        // The chase behind the star toward Earth.
        shots.add(
                Shot.cut(
                        316,
                        GROUND_CUT,
                        (s, tick, p) -> {
                            // The chase is placed relative to the star and Earth's centre on the
                            // strike clock, not relative to the target.
                            Vec3 star = HyperionSkyProgram.starPoint(tick);
                            Vec3 earth = HyperionSkyProgram.earthCentre(tick);
                            Vec3 toEarth = bearingTo(star, earth);
                            // Off the runway so the star is seen moving over the world.
                            Vec3 sideways = new Vec3(-toEarth.z, 0.0, toEarth.x);
                            // If the star-to-Earth bearing is straight up or down, its horizontal
                            // perpendicular vanishes, so +x is used instead.
                            if (sideways.length() < 1.0e-5) {
                                sideways = new Vec3(1.0, 0.0, 0.0);
                            } else {
                                sideways = sideways.normalize();
                            }
                            double phase = linear(tick, 316f, GROUND_CUT);
                            float swing = HyperionVisuals.smooth((phase - 0.3) / 0.7);
                            // A push in through the middle of the shot, widening the lens and rolling a little.
                            float push = HyperionVisuals.smooth((phase - 0.28) / 0.16) * (1f - HyperionVisuals.smooth((phase - 0.72) / 0.22));
                            // The eye is riding blocks back from the star along its path (3000
                            // down to 2650, less up to 400 while push is high), 1250 aside
                            // shrinking to 260 as swing reaches 1, and lifted from 280 to 420.
                            double riding = lerp(p, 3000f, 2650f);
                            Vec3 eye =
                                    star
                                            .add(toEarth.scale(-(riding - 400.0 * push)))
                                            .add(sideways.scale(1250.0 - 990.0 * swing))
                                            .add(0.0, lerp(p, 280f, 420f), 0.0);
                            // The look turns at most 16 percent of the way from the star toward
                            // Earth; shake counts 120 over the shot, so jolt, which is zero past
                            // 26, shakes only the first 22 percent or so.
                            float turn = HyperionVisuals.smooth((phase - 0.1) / 0.85) * 0.16f;
                            Vec3 glance = blend(bearingTo(eye, star), bearingTo(eye, earth), turn);
                            double shake = phase * 120.0;
                            Vec3 look = kick(glance, jolt(shake, 1), jolt(shake, 0));
                            // The field widens from 58 to 72, plus up to 7 more while push is
                            // high, and push also adds up to 1.6 to the roll.
                            return pose(eye, ahead(eye, look, 300.0), lerp(p, 58f, 72f) + 7f * push, jolt(shake, 2) * 0.6f + 1.6f * push);
                        }));

        // Back on the ground near the target, watching the star come down.
        shots.add(
                Shot.cut(
                        GROUND_CUT,
                        584,
                        (s, tick, p) -> {
                            // The height scales with the full hoop while the back and side offsets
                            // use closeHoop, so the eye still climbs with strike size where render
                            // distance limits how far back it stands.
                            Vec3 star = HyperionSkyProgram.starPoint(tick);
                            Vec3 eye =
                                    lift(over(
                                            offset(target, entry, -closeHoop * lerp(p, 2.0f, 2.6f)),
                                            side,
                                            closeHoop * lerp(p, 1.0f, 1.35f),
                                            hoop * lerp(p, 0.7f, 1.15f)));
                            // Offsets the aim so the star sits part way toward the frame's edge.
                            float fov = zoom(p, 80f, 72f);
                            // Example: a field of 80 gives atan(0.55 · tan 40°) = atan(0.4615) ≈
                            // 24.8°, and pitching the aim down by that leaves the star above the
                            // centre, 55 percent of the way to the top edge.
                            double angular = Math.toDegrees(Math.atan(STAR_IN_FRAME * Math.tan(Math.toRadians(fov * 0.5))));
                            Vec3 look = kick(bearingTo(eye, star), -angular, 0.0);
                            return pose(eye, ahead(eye, look, 300.0), fov, 0f);
                        }));

        // The last approach: the look moves from the star onto the strike point as it lands.
        shots.add(
                Shot.sweep(
                        584,
                        IMPACT,
                        8,
                        (s, tick, p) -> {
                            // Uses streakHoop, the widest of the three render-limited radii, for
                            // distance and side, with the height taken from the full hoop.
                            Vec3 eye =
                                    lift(over(
                                            offset(target, entry, -streakHoop * lerp(p, 1.16f, 1.05f)),
                                            side,
                                            streakHoop * lerp(p, 0.52f, 0.46f),
                                            hoop * lerp(p, 0.15f, 0.22f)));
                            // The star position here comes from visuals at the strike's clock
                            // time, not from the sky program used in the earlier shots.
                            Vec3 star = visuals.star(time(strike, tick));
                            float fov = lerp(p, 70f, 58f);
                            double angular = Math.toDegrees(Math.atan(STAR_IN_FRAME * Math.tan(Math.toRadians(fov * 0.5))));
                            // steer is scaled by 0.7, so at full steer the aim is 70 percent of
                            // the way to a point 0.2 hoops above the target and the star's frame
                            // offset keeps 30 percent of its angle.
                            float steer = HyperionVisuals.smooth(p) * 0.7f;
                            Vec3 toStar = blend(bearingTo(eye, star), bearingTo(eye, offset(target, new Vec3(0.0, 1.0, 0.0), hoop * 0.2)), steer);
                            Vec3 look = kick(toStar, -angular * (1f - steer), 0.0);
                            // shake runs from 0 to 52 over the shot and feeds rumble for pitch, for
                            // yaw (shifted by 1.3) and for the roll term.
                            double shake = linear(tick, 584f, IMPACT) * 52.0;
                            look = kick(look, rumble(shake), rumble(shake + 1.3));
                            return pose(eye, ahead(eye, look, 300.0), fov, lerp(p, 1.5f, -1.5f) + rumble(shake) * 0.6f);
                        }));

        // The impact and the aftershock, circling out from the strike as the camera shakes.
        shots.add(
                Shot.cut(
                        IMPACT,
                        712,
                        (s, tick, p) -> {
                            Vec3 eye =
                                    aroundWide(
                                            target,
                                            entry,
                                            side,
                                            chaseHoop * lerp(p, 1.22f, 1.62f),
                                            chaseHoop * lerp(p, 0.5f, 0.74f),
                                            hoop * lerp(p, 0.52f, 0.92f),
                                            lerp(p, 0f, 66f));
                            // since counts film time from IMPACT, where this shot starts, and settle
                            // decays with time constant 7 (0.37 after seven ticks); with hoop 80 the
                            // eye starts 4.8 blocks further out and 2.08 lower, then eases back.
                            double since = CutsceneDirector.time(HyperionFilm.subject, tick) - (double) IMPACT;
                            double settle = Math.exp(-Math.max(0.0, since) / 7.0);
                            // Starts pushed out and low, and settles back over the first ticks after impact.
                            eye = lift(eye.add(bearingTo(target, eye).scale(hoop * 0.06 * settle)).add(0.0, -hoop * 0.026 * settle, 0.0));
                            // Aims at a point sliding down through the strike, shaken by the impact.
                            Vec3 swell = offset(target, new Vec3(0.0, 1.0, 0.0), hoop * lerp(p, 0.06f, -0.12f));
                            // shock axis 1 drives pitch, axis 0 yaw and axis 2 roll (scaled by
                            // 0.55); the trailing true makes clear always run its terrain sampling
                            // for this shot.
                            Vec3 look = kick(bearingTo(eye, swell), shock(since, 1), shock(since, 0));
                            return pose(
                                    eye,
                                    ahead(eye, look, eye.distanceTo(swell)),
                                    zoom(p, 60f, 70f),
                                    lerp(p, -1.5f, 0f) + shock(since, 2) * 0.55f,
                                    true);
                        }));

        // clock maps the director's tick onto strike.clock, so shot ticks follow the strike's own
        // timeline.
        Cutscene built = new Cutscene(subject, HyperionSkill.INSTANCE.tier(), HyperionSkill.INSTANCE.title(), HyperionSkill.INSTANCE.color(), 0, shots);
        built.clock(tick -> time(strike, tick));
        built.hardCut();
        built.fullFrame();
        built.priority(1);
        return built;
    }

    /** A short decaying shake, phase-shifted per axis. */
    private static float jolt(double dt, int which) {
        // Zero outside 0 to 26; the 1.3 amplitude falls as the square of the remaining fraction,
        // so it is a quarter at dt 13, and each axis gets its own frequency and phase.
        if (dt < 0.0 || dt > 26.0) {
            return 0.0f;
        }
        double fall = 1.0 - dt / 26.0;
        return (float) (1.3 * fall * fall * Math.sin(dt * (0.55 + 0.18 * which) + 1.7 * which));
    }

    /**
     * The impact's shake: a strong front, a quick sharp trough and a long tail,
     * phase-shifted per axis so no two axes move alike.
     */
    private static float shock(double dt, int which) {
        if (dt < 0.0 || dt > 90.0) {
            return 0f;
        }
        // front, trough and tail decay with time constants 13, 5 and 45; axes 1 and 2 are scaled
        // to 0.82 of axis 0, and the whole shake is zero outside 0 to 90.
        double front = 3.05 * Math.exp(-dt / 13.0) * Math.sin(dt * 0.47 + 0.8 * which);
        double trough = 1.35 * Math.exp(-dt / 5.0) * Math.sin(dt * 1.63 + 2.3 + which);
        double tail = 0.5 * Math.exp(-dt / 45.0) * Math.sin(dt * 0.95 + 1.4 * which);
        return (float) ((front + trough + tail) * (which == 0 ? 1.0 : 0.82));
    }

    /** A shake that builds toward the impact. */
    private static float rumble(double dt) {
        if (dt < 0.0 || dt > 40.0) {
            return 0f;
        }
        // The envelope is cubic in dt / 40, so the amplitude is 0.75 / 8 ≈ 0.094 at dt 20 and the
        // full 0.75 at dt 40; beyond 40 it is zero.
        double envelope = dt / 40.0;
        return (float) (0.75 * envelope * envelope * envelope * (0.62 * Math.sin(dt * 1.87) + 0.38 * Math.sin(dt * 4.31 + 1.2)));
    }

    private static Vec3 around(
            Vec3 target, Vec3 forward, Vec3 side, double hoop, float back, float lat, float lift, float yaw) {
        Vec3 rest = over(offset(target, forward, -hoop * back), side, hoop * lat, hoop * lift);
        return Subject.orbit(rest, target, yaw);
    }

    private static Vec3 swing(
            Vec3 target, Vec3 forward, Vec3 side, double hoop, float ahead, float lat, float lift) {
        return over(offset(target, forward, hoop * ahead), side, hoop * lat, hoop * lift);
    }

    private static Vec3 aroundWide(
            Vec3 target, Vec3 forward, Vec3 side, double back, double lat, double lift, float yaw) {
        return Subject.orbit(over(offset(target, forward, -back), side, lat, lift), target, yaw);
    }

    /** What the client will actually draw out, in blocks straight ahead. */
    private static double viewLimit() {
        try {
            // Render distance is in chunks of 16 blocks, taken at 0.8 and never below 96; if the
            // option cannot be read, 384 is used.
            return Math.max(96.0, Minecraft.getInstance().options.renderDistance().get() * 16.0 * 0.8);
        } catch (RuntimeException | LinkageError fallback) {
            return 384.0;
        }
    }

    /** Direction from a point toward the star's beacon. */
    private static Vec3 starDir(Vec3 from, float time) {
        return HyperionSkyProgram.beaconDir(from, time);
    }

    private static Vec3 earthDir(Vec3 from, float time) {
        return HyperionSkyProgram.earthDir(from, time);
    }

    /**
     * Plain linear interpolation between two points; k is not clamped, so values outside 0 to 1
     * extrapolate.
     */
    private static Vec3 mixPoint(Vec3 a, Vec3 b, double k) {
        return new Vec3(a.x + (b.x - a.x) * k, a.y + (b.y - a.y) * k, a.z + (b.z - a.z) * k);
    }

    /**
     * Normalised linear blend of two directions; if they nearly cancel (length under 1e-6), b is
     * returned instead of dividing by zero, and k is not clamped.
     */
    private static Vec3 blend(Vec3 a, Vec3 b, float k) {
        double x = a.x + (b.x - a.x) * k;
        double y = a.y + (b.y - a.y) * k;
        double z = a.z + (b.z - a.z) * k;
        double length = Math.sqrt(x * x + y * y + z * z);
        return length < 1.0e-6 ? b : new Vec3(x / length, y / length, z / length);
    }

    private static Vec3 slerp(Vec3 a, Vec3 b, float k) {
        double cos = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        if (cos > 0.9995) {
            return a.add(b.subtract(a).scale(k)).normalize();
        }
        double theta = Math.acos(cos) * k;
        Vec3 perp = b.subtract(a.scale(cos));
        if (perp.lengthSqr() < 1.0e-12) {
            return a;
        }
        return a.scale(Math.cos(theta))
                .add(perp.normalize().scale(Math.sin(theta)))
                .normalize();
    }

    /** Turns from one heading in the x/y plane to another, z held at zero. */
    private static Vec3 mixDir(Vec3 a, Vec3 b, float k) {
        double headA = Math.atan2(a.y, a.x);
        double headB = Math.atan2(b.y, b.x);
        double heading = headA + (headB - headA) * k;
        return new Vec3(Math.cos(heading), Math.sin(heading), 0.0);
    }

    /** A direction from a heading and an elevation, in degrees. */
    private static Vec3 aim(Vec3 heading, double headingDeg, double elevationDeg) {
        double base = Math.atan2(heading.y, heading.x) + Math.toRadians(headingDeg);
        double rise = Math.toRadians(elevationDeg);
        double c = Math.cos(base);
        return new Vec3(c * Math.cos(rise), Math.sin(base), c * Math.sin(rise));
    }

    /** Turns a direction by a small pitch and yaw, in degrees, kept unit length. */
    private static Vec3 kick(Vec3 dir, double pitchDeg, double yawDeg) {
        // Yaw first rotates the direction about the vertical, then pitch tilts it within the
        // vertical plane of the new heading, with positive pitch raising it; a straight up or down
        // direction has no horizontal part and stays vertical.
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double x = dir.x * Math.cos(yaw) + dir.z * Math.sin(yaw);
        double z = dir.z * Math.cos(yaw) - dir.x * Math.sin(yaw);
        double planar = Math.hypot(x, z);
        double y = dir.y * Math.cos(pitch) + planar * Math.sin(pitch);
        double pitched = planar * Math.cos(pitch) - dir.y * Math.sin(pitch);
        double scale = planar > 1.0e-6 ? pitched / planar : 0.0;
        return new Vec3(x * scale, y, z * scale).normalize();
    }

    /** A zoom that moves in ratios, so the pull in reads the same near and far. */
    private static float zoom(float p, float fromFov, float toFov) {
        // p is clamped to 0 to 1 and the logarithm of the field is interpolated, so 80 to 72 at p
        // 0.5 gives sqrt(80 · 72) ≈ 75.9 rather than 76.
        float t = p < 0f ? 0f : p > 1f ? 1f : p;
        return (float)
                Math.exp(Math.log(fromFov) + (Math.log(toFov) - Math.log(fromFov)) * t);
    }

    /** Where the shot has got to on its own clock, from zero to one. */
    private static double linear(float time, float begin, float end) {
        // Reads the director's time for the static subject, so progress only moves while a take is
        // registered, and a NaN time gives 0; the span is floored at 1 so a zero-length range
        // cannot divide by zero.
        float now = CutsceneDirector.time(subject, time);
        if (Float.isNaN(now)) {
            return 0.0;
        }
        return Mth.clamp((now - begin) / Math.max(end - begin, 1f), 0f, 1f);
    }

    private static Vec3 bearingTo(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident points give straight down rather than NaN.
        return length < 1.0e-6 ? new Vec3(0, -1, 0) : new Vec3(dx / length, dy / length, dz / length);
    }

    private static Vec3 ahead(Vec3 from, Vec3 dir, double distance) {
        return from.add(dir.scale(distance));
    }

    /** The star coming in, with the eye closing on it from the target's side. */
    private static CameraPose starArrival(Vec3 target, Vec3 side, float time, float p) {
        return starArrival(target, side, time, p, false);
    }

    /**
     * crossing rises linearly to 1 by p = 0.24, or is 1 from the start with finale, and k eases it
     * out cubically. The eye sits on the line from the star toward the target, 4600 blocks from
     * the star, closing to about 2360 (less up to 60 more) as k reaches 1. It slides from -130 to
     * 170 along side while the field goes from 62 to 44 with k.
     */
    private static CameraPose starArrival(Vec3 target, Vec3 side, float time, float p, boolean finale) {
        Vec3 star = HyperionSkyProgram.starPoint(time);
        Vec3 toTarget = bearingTo(star, target);
        float crossing = finale ? 1f : Math.min(1f, p / 0.24f);
        float k = 1f - (1f - crossing) * (1f - crossing) * (1f - crossing);
        Vec3 eye = offset(star, toTarget, 4600.0 + -2240.0 * k - 60.0 * HyperionVisuals.smooth((p - (finale ? 0f : 0.2f)) / (finale ? 1f : 0.8f)))
                .add(side.scale(lerp(p, -130f, 170f)));
        return pose(eye, ahead(eye, starDir(eye, time), 300.0), lerp(k, 62f, 44f), 0f);
    }

    private static Vec3 skySun(float time) {
        return HyperionSkyProgram.sunDirection(time);
    }

    private static float time(HyperionFx strike, float tick) {
        return strike.clock(tick);
    }

    private static Vec3 offset(Vec3 from, Vec3 dir, double distance) {
        return from.add(dir.scale(distance));
    }

    private static Vec3 over(Vec3 from, Vec3 side, double amount, double lift) {
        return from.add(side.scale(amount)).add(0.0, lift, 0.0);
    }

    /** Whether the chunk under a point and its four neighbours are loaded. */
    private static boolean loadedAround(ClientLevel level, Vec3 at) {
        // Block coordinates are floored and then shifted right by 4 to get chunk coordinates,
        // which keeps negative positions in the correct chunk.
        int cx = Mth.floor(at.x) >> 4;
        int cz = Mth.floor(at.z) >> 4;
        return level.hasChunk(cx, cz)
                && level.hasChunk(cx + 1, cz)
                && level.hasChunk(cx - 1, cz)
                && level.hasChunk(cx, cz + 1)
                && level.hasChunk(cx, cz - 1);
    }

    private static Vec3 lift(Vec3 point) {
        // Depends on filmHome, which script sets to the player's feet before any shot runs.
        return keep(point, filmHome);
    }

    /**
     * Walks an eye back toward home until the chunks around it are loaded, and
     * lifts it above the surface if it stands inside a block.
     */
    private static Vec3 keep(Vec3 from, Vec3 home) {
        // Without a level the eye is returned unchanged. Each pass moves it 12 percent toward
        // home, and after the 16-pass cap about 0.88^16 ≈ 13 percent of the original offset
        // remains, even if chunks are still unloaded.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return from;
        }
        Vec3 eye = from;
        for (int safety = 0; safety < 16 && !loadedAround(level, eye); safety++) {
            eye = eye.lerp(home, 0.12);
        }
        int x = Mth.floor(eye.x);
        int z = Mth.floor(eye.z);
        // The final chunk may still be unloaded, and then the block there is not examined.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return eye;
        }
        BlockPos pocket = new BlockPos(x, Mth.floor(eye.y), z);
        // Inside a block with a collision shape, the eye is raised to at least 1.6 above the
        // motion-blocking heightmap of that column; an eye that is already higher keeps its
        // height.
        if (!level.getBlockState(pocket).getCollisionShape(level, pocket).isEmpty()) {
            double floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
            eye = new Vec3(eye.x, Math.max(eye.y, floor + 1.6), eye.z);
        }
        return eye;
    }

    /** Whether a point stands inside a solid block of a loaded chunk. */
    private static boolean embedded(Vec3 at) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return false;
        }
        int x = Mth.floor(at.x);
        int z = Mth.floor(at.z);
        if (!level.hasChunk(x >> 4, z >> 4)) {
            // An unloaded chunk counts as open air.
            return false;
        }
        BlockPos pocket = new BlockPos(x, Mth.floor(at.y), z);
        return !level.getBlockState(pocket).getCollisionShape(level, pocket).isEmpty();
    }

    /** The pose a shot serves, above the ground it stands on. */
    private static CameraPose pose(Vec3 eye, Vec3 at, float fov, float roll) {
        // Every shot's pose goes through clear, so the chunk walk and the terrain lift apply to
        // all shots; the look point itself is never moved.
        return new CameraPose(clear(eye, at), at, fov, roll);
    }

    /** As above, but with {@code strike} the eye always clears the terrain around it. */
    private static CameraPose pose(Vec3 eye, Vec3 at, float fov, float roll, boolean strike) {
        return new CameraPose(clear(eye, at, strike), at, fov, roll);
    }

    private static Vec3 clear(Vec3 eye, Vec3 at) {
        return clear(eye, at, false);
    }

    /**
     * Raises an eye that is buried, or always when {@code strike} is set, above
     * the terrain around it and until it has a line of sight to the target.
     */
    private static Vec3 clear(Vec3 eye, Vec3 at, boolean strike) {
        // keep runs first so every later check sees the walked-back eye. Terrain is sampled only
        // when that eye is embedded or strike is set: that eye's own column plus 48 others on a 7 by
        // 7 grid spaced 4 blocks apart (24 blocks across), keeping the highest result as floor.
        Vec3 kept = keep(eye, filmHome);
        boolean sealed = embedded(kept) || strike;
        double floor = kept.y;
        if (sealed) {
            floor = Math.max(floor, Terrain.above(kept, 6.0).y);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx != 0 || dz != 0) {
                        floor =
                                Math.max(
                                        floor,
                                        Terrain.above(
                                                new Vec3(kept.x + dx * 4.0, kept.y, kept.z + dz * 4.0),
                                                6.0)
                                                        .y);
                    }
                }
            }
        }
        // The final height is the greatest of the walked eye, the sampled floor and the sight
        // point, while x and z always stay those of the walked eye.
        Vec3 seen = sealed ? Terrain.sighted(new Vec3(kept.x, floor, kept.z), at, 120.0) : kept;
        double y = Math.max(kept.y, Math.max(floor, seen.y));
        // Logs at most 24 lifts per take, counted in filmLifts, which script resets, and only
        // lifts of more than 5 blocks.
        if (filmLifts < 24 && y - eye.y > 5.0) {
            filmLifts++;
            HyperionMod.LOG.info(
                    "SS-22 camera lifted {} -> {} at {},{} looking at {},{},{} (floor {}, sight {})",
                    (int) eye.y,
                    (int) y,
                    (int) eye.x,
                    (int) eye.z,
                    (int) at.x,
                    (int) at.y,
                    (int) at.z,
                    (int) floor,
                    (int) seen.y);
        }
        return new Vec3(kept.x, y, kept.z);
    }

    private static float lerp(float k, float a, float b) {
        // k is clamped, so progress outside 0 to 1 holds the end values.
        return a + (b - a) * Mth.clamp(k, 0f, 1f);
    }

    /**
     * The subject the film follows: where the player stood, where he looks,
     * and the strike's mark.
     */
    private static final class Mark implements Subject {
        /**
         * Both are captured at construction; without a player, feet falls back to the strike
         * point, so the take frames around the target.
         */
        private final Vec3 mark;
        private final Vec3 feet;

        Mark(HyperionFx strike) {
            this.mark = strike.target();
            Minecraft client = Minecraft.getInstance();
            this.feet = client.player == null ? mark : client.player.position();
        }

        @Override
        public Vec3 feet(float time) {
            // Ignores time and returns the captured position, so filmHome and every shot use one
            // fixed spot.
            return feet;
        }

        public Vec3 target() {
            return mark;
        }

        @Override
        public Vec3 forward() {
            // Read live on each call: the player's current view vector, or +z when there is no
            // player.
            Minecraft client = Minecraft.getInstance();
            return client.player == null ? new Vec3(0, 0, 1) : client.player.getViewVector(1f);
        }
    }
}
