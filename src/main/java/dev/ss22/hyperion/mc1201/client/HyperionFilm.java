/*
 * Films a strike as a client-side cutscene. play wraps the player's position and the strike's
 * target in a Mark subject, scripts a fixed list of timed shots and hands the resulting Cutscene
 * to CutsceneDirector. Each shot is a lambda that builds a CameraPose for every film tick from the
 * strike's geometry, the sky program's star and earth positions, and decaying shake curves. Every
 * eye passes through lift or clear, so it is pulled toward loaded chunks and kept out of terrain.
 * The static fields hold a single take, and play, clear and a refused play set or drop them
 * together.
 */
package dev.ss22.hyperion.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.ClientHooks;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1201.client.cinematic.Terrain;

import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1201.client.sky.HyperionSkyProgram;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Directs the SS-22 Hyperion's strike as a cutscene on the shared cinematic director.
 *
 * <p>The shots run from the player up into the sky, past the star, down to the marked target and into the blast.
 */
public final class HyperionFilm {

    // the film tick the warhead lands
    private static final int IMPACT = 636;

    /** the film tick at which the take cuts from the sky down to the target. */
    public static final int GROUND_CUT = 436;
    // the strike radius the shot geometry was composed against
    private static final double BASE_RADIUS = 80.0;
    // how far up the upper half of the frame the star is held, as a fraction of that half
    private static final float STAR_IN_FRAME = 0.55F;

    // who is filmed this take
    private static Subject subject;
    // how many camera lifts this take has logged so far
    private static int filmLifts;
    // the point a camera over unloaded chunks is pulled back toward
    private static Vec3 filmHome = Vec3.f_82478_;
    // the running take
    private static Cutscene scene;
    // the strike this process is filming
    private static HyperionFx filmed;
    /**
     * Set by the first install call, so later calls register no hook a second time.
     */
    private static boolean installed;

    private HyperionFilm() {}

    /**
     * Registers three client hooks, each conditioned on playing(), so they only act while this
     * film's take is running.
     */
    public static void install() {
        if (installed) {
            return;
        }

        installed = true;

        // input, turning and the hand are held only while this film plays
        ClientHooks.holdInput(HyperionFilm::playing);

        ClientHooks.freezeTurn(HyperionFilm::playing);

        ClientHooks.hideHand(HyperionFilm::playing);
    }

    /** a take runs over the player. */
    public static boolean playing() {
        // the director answers NaN for a subject it is not filming
        return subject != null && scene != null && !scene.finished() && !Float.isNaN(CutsceneDirector.time(subject, 0));
    }

    /** any cinematic holds the local camera, this one or another. */
    public static boolean filming() {
        return CutsceneDirector.active();
    }

    /** a cinematic holds the camera but it is not this film. */
    public static boolean foreign() {
        return CutsceneDirector.active() && !playing();
    }

    /** the strike this process is filming, or null while no take of it plays. */
    public static HyperionFx filmed() {
        // filmed is kept after a take ends, until clear or the next play; gating on playing()
        // keeps that stale value from being returned.
        return playing() ? filmed : null;
    }

    /** Stops the running take. */
    public static void skip() {
        if (playing()) {
            CutsceneDirector.stop(subject);
        }
    }

    /** Films this strike, unless a take already plays, another cutscene runs or cutscenes are switched off. */
    public static void play(HyperionFx filmed) {
        // A second strike that arrives during a running take is ignored, and the running take is
        // left as it is.
        if (filmed == null || playing()) {
            return;
        }

        // Checked before the enabled switch, so any cinematic already holding the camera keeps it,
        // whether it is this one or another.
        if (CutsceneDirector.active()) {
            HyperionMod.LOG.debug("SS-22 Hyperion stayed out of a cutscene that was already running.");

            return;
        }

        try {
            if (!CutsceneDirector.enabled()) {
                HyperionMod.LOG.info("SS-22 Hyperion stayed out of the film: spell cutscenes are switched off.");

                return;
            }

            // subject must be set before the shots run, because linear asks the director about the
            // static subject rather than the one passed to script.
            HyperionFilm.filmed = filmed;

            filmed.filmed();

            subject = new Mark(filmed);
            scene = script(filmed, subject);

            CutsceneDirector.play(scene);

            // playing() asks the director again, so a take that play did not accept shows up here
            // as a NaN time or a finished scene.
            if (!playing()) {
                HyperionMod.LOG.info("SS-22 Hyperion stayed out of the film: the director kept another take.");

                // the director refused the take: keep nothing of it
                HyperionFilm.filmed = null;
                subject = null;
                scene = null;

                return;
            }

            HyperionMod.LOG.info("SS-22 Hyperion is filming: {} shots over {} ticks.",
                    scene.shots.size(), scene.lastShotEnd());
        } catch (Throwable e) {
            // Any Throwable, errors included, is reported, and all three fields are dropped so
            // that playing() turns false.
            HyperionGuard.fail("film", "the strike's film", e);

            subject = null;
            scene = null;
            HyperionFilm.filmed = null;
        }
    }

    /** Stops the take, if any, and forgets it. */
    public static void clear() {
        // Unlike skip, this runs even when the take has already finished, and it always forgets
        // all three fields.
        if (subject != null) {
            CutsceneDirector.stop(subject);
        }

        subject = null;
        scene = null;
        filmed = null;
    }

    /** Builds the shot list for this strike. */
    private static Cutscene script(HyperionFx fx, Subject subject) {
        // finale is true only when star() is 4; it selects the long star approach in step 3 and the
        // turn toward the sun in step 2.
        HyperionVisuals visuals = fx.visuals();
        Vec3 target = fx.target();
        double radius = fx.radius();
        boolean finale = fx.star() == HyperionStars.SOL;

        // Resets the lift log for this take and sets the point keep pulls toward to the player's
        // feet; both must be set before any shot evaluates lift or clear.
        filmLifts = 0;
        filmHome = subject.feet(0);

        // the standoffs are capped by how far the client can see
        double reach = viewLimit();
        // With the 384-block fallback reach, near, mid and far are capped at about 147.7, 237.0
        // and 331.0 blocks; for an 80-block radius all three stay at 80.
        double near = Math.min(radius, reach / 2.6);
        double mid = Math.min(radius, reach / 1.62);
        double far = Math.min(radius, reach / 1.16);

        Vec3 entry = visuals.entry();
        // side is entry turned a quarter turn in the horizontal plane, (x, z) to (-z, x), with y
        // dropped, so its length is entry's horizontal length.
        Vec3 side = new Vec3(-entry.f_82481_, 0, entry.f_82479_);

        //
        // 1. over the shoulder
        //
        List<Shot> shots = new ArrayList<>();

        // Ticks 0 to 26: the camera eases from 1.9 to 1.55 blocks behind the feet and from 1.72 to
        // 1.58 blocks up, aimed at a point 0.55 ahead at shoulder height, while the FOV narrows
        // from 48 to 44.
        shots.add(Shot.cut(0, 26, (s, t, p) -> {
            Vec3 feet = subject.feet(t);
            Vec3 fwd = subject.forward();
            Vec3 landing = over(offset(feet, fwd, 0.55), side, 0.38, 1.32);

            return pose(lift(over(offset(feet, fwd, lerp(p, -1.9F, -1.55F)),
                    side, lerp(p, 1.15F, 0.95F), lerp(p, 1.72F, 1.58F))),
                    landing, lerp(p, 48.0F, 44.0F), 0.0F);
        }));

        // 2. the climb: the camera swings behind the player and rises high above them
        shots.add(Shot.cut(26, 126, (s, t, p) -> {
            Vec3 feet = subject.feet(t);
            Vec3 fwd = subject.forward();
            // landing and face are shot 1's look point and eye at p = 1, so the climb starts
            // exactly where the shoulder shot stopped.
            Vec3 landing = over(offset(feet, fwd, 0.55), side, 0.38, 1.32);
            Vec3 face = over(offset(feet, fwd, -1.55), side, 0.95, 1.58);
            // seconds into the shot
            double seconds = p * 100.0 / 20.0;
            // The argument of settle reaches 1 at 0.8 s, which is p = 0.16 of the 100-tick shot;
            // settle moves the pivot from the shoulder spot to straight over the feet.
            double settle = HyperionVisuals.smooth(seconds / 0.8);
            // cube-root S-curve through the shot
            double arc = p < 0.5 ? Math.cbrt(p) / 1.587401052 : 1.0 - Math.cbrt(1.0 - p) / 1.587401052;
            // At arc = 0 the height is 1.58, which matches face; at arc = 1 the exponent is 1 and
            // the height is 1.58 × 291.139 = 460 blocks above the feet.
            double rise = 1.58 * Math.pow(291.1392405063291, 0.45 * arc + 0.55 * arc * arc);
            double turn = HyperionVisuals.smooth(seconds / 0.85);
            // The look point swings from the shoulder landing to a point 2.6 to 3.6 blocks ahead
            // of the player, one block above the feet.
            double reachOut = lerp((float) turn, 2.6F, 3.6F);
            Vec3 pivot = mixPoint(face, new Vec3(feet.f_82479_, face.f_82480_, feet.f_82481_), settle);
            Vec3 eye = lift(new Vec3(pivot.f_82479_, feet.f_82480_ + rise, pivot.f_82481_));

            Vec3 look = mixPoint(landing,
                    new Vec3(feet.f_82479_ + fwd.f_82479_ * reachOut, feet.f_82480_ + 1.0, feet.f_82481_ + fwd.f_82481_ * reachOut), turn);

            // a four-star strike turns the look up toward the sun on the way
            if (finale) {
                // toSun rises only once arc passes 0.55, and its argument reaches 1 at arc = 1; it
                // swings the look bearing toward the sun's direction.
                float toSun = HyperionVisuals.smooth((arc - 0.55) / 0.45);
                look = ahead(eye, blend(bearingTo(eye, look), skySun(t), toSun), 300.0);
            }

            // The FOV starts at 44, matching the end of shot 1, widens to 60 at p = 0.58, then
            // narrows to 56.
            return pose(eye, look,
                    p < 0.58F ? lerp(p / 0.58F, 44.0F, 60.0F) : lerp((p - 0.58F) / 0.42F, 60.0F, 56.0F), 0.0F);
        }));

        //
        // 3. up to the star
        //
        if (finale) {
            // For a four-star strike, one long approach with instant set covers ticks 126 to 316.
            // Other strikes use three shots over the same span: a hold, a departure and a shorter
            // approach.
            shots.add(Shot.cut(126, 316, (s, t, p) -> starArrival(target, side, t, p, true)));
        } else {
            shots.add(Shot.cut(126, 172, (s, t, p) -> {
                // Placed 1.16 radii behind the target along entry, 0.8 to 1.42 radii to the side
                // and 440 to 468 blocks up, facing the earth's direction from the sky program.
                Vec3 spawn = lift(over(offset(target, entry, -radius * 1.16F),
                        side, radius * lerp(p, 0.8F, 1.42F), lerp(p, 440.0F, 468.0F)));

                return pose(spawn, ahead(spawn, earthDir(spawn, t), 300.0), 54.0F, 0.0F);
            }));

            // the camera leaves away from the earth while still facing it
            shots.add(Shot.sweep(172, 200, 10, (s, t, p) -> {
                Vec3 start = lift(over(offset(target, entry, -radius * 1.02F), side,
                        radius * 0.95F, 470.0));
                Vec3 away = earthDir(start, t).m_82490_(-1.0);
                // span runs over ticks 172 to 250 rather than the shot's 172 to 200, so it only
                // reaches 28/78 = 0.359 by the end of the shot.
                double span = linear(t, 172.0F, 250.0F);
                // span × 3.9 reaches 1 at span 20/78, which is tick 192; from there on the eye
                // sits fully on the departure point.
                double power = Math.pow(Math.min(1.0, span * 3.9), 1.7);
                // 0.2564… is 20/78 and 0.7435… is 58/78, so depart is (tick − 192)/58: 0 until
                // tick 192 and 0.138 at tick 200, where the distance is about 4200 + 600 × 0.019 =
                // 4211 blocks.
                double depart = Math.max(0.0, (span - 0.2564102564102564) / 0.7435897435897436);
                Vec3 eye = mixPoint(start, start.m_82549_(away.m_82490_(4200.0 + 600.0 * depart * depart)), power);

                return pose(eye, ahead(eye, earthDir(eye, t), 300.0), 58.0F, 0.0F);
            }));

            shots.add(Shot.cut(200, 316, (s, t, p) -> starArrival(target, side, t, p)));
        }

        //
        // 4. beside the star, looking toward the earth
        //
        shots.add(Shot.cut(316, GROUND_CUT, (s, t, p) -> {
            Vec3 star = HyperionSkyProgram.starPoint(t);
            Vec3 earth = HyperionSkyProgram.earthCentre(t);
            Vec3 toEarth = bearingTo(star, earth);
            Vec3 planeSide = new Vec3(-toEarth.f_82481_, 0, toEarth.f_82479_);

            // When the star-to-earth bearing is vertical, its horizontal perpendicular has no
            // length, so the x axis is used in its place.
            if (planeSide.m_82553_() < 1.0E-5) {
                planeSide = new Vec3(1, 0, 0);
            } else {
                planeSide = planeSide.m_82541_();
            }

            // span covers the whole shot. wedge starts at span 0.30. event is a bump that rises
            // over 0.28 to 0.44 and falls over 0.72 to 0.94, and it briefly pulls the observer 400
            // blocks closer.
            double span = linear(t, 316.0F, GROUND_CUT);
            float wedge = HyperionVisuals.smooth((span - 0.30) / 0.70);
            float event = HyperionVisuals.smooth((span - 0.28) / 0.16)
                    * (1 - HyperionVisuals.smooth((span - 0.72) / 0.22));
            // The observer is 3000 to 2650 blocks back from the star, 1250 blocks to the side
            // shrinking to 260 as wedge reaches 1, and 280 to 420 blocks up.
            Vec3 observer = star.m_82549_(toEarth.m_82490_(-(lerp(p, 3000, 2650) - 400 * event)))
                    .m_82549_(planeSide.m_82490_(1250 - 990 * wedge))
                    .m_82520_(0, lerp(p, 280, 420), 0);
            // revolve turns the view at most 16% of the way from the star toward the earth.
            float revolve = HyperionVisuals.smooth((span - 0.10) / 0.85) * 0.16F;
            Vec3 starward = blend(bearingTo(observer, star), bearingTo(observer, earth), revolve);
            // tick spans 0 to 120 over the shot, so jolt's 26-tick window shakes only the opening
            // of the view.
            double tick = span * 120.0;
            Vec3 dir = kick(starward, jolt(tick, 1), jolt(tick, 0));

            return pose(observer, ahead(observer, dir, 300), lerp(p, 58, 72) + 7 * event,
                    jolt(tick, 2) * 0.6F + 1.6F * event);
        }));

        //
        // 5. down at the target: the star overhead, the approach, the impact
        //
        shots.add(Shot.cut(GROUND_CUT, 584, (s, t, p) -> {
            Vec3 star = HyperionSkyProgram.starPoint(t);
            // The eye is set back by near × 2.0 to 2.6 along entry and to the side by near × 1.0
            // to 1.35, with its height scaling with the full radius, 0.7 to 1.15.
            Vec3 eye = lift(over(offset(target, entry, -near * lerp(p, 2.0F, 2.6F)), side,
                    near * lerp(p, 1.0F, 1.35F), radius * lerp(p, 0.7F, 1.15F)));
            float fov = zoom(p, 80.0F, 72.0F);
            // At FOV 80 the half-angle is 40°, and tan 40° × 0.55 = 0.462, so the view is pitched
            // about 24.8° below the star.
            double tilt = Math.toDegrees(Math.atan(STAR_IN_FRAME * Math.tan(Math.toRadians(fov * 0.5))));

            // pitch the view down so the star sits STAR_IN_FRAME up the upper half of the frame
            return pose(eye, ahead(eye, kick(bearingTo(eye, star), -tilt, 0), 300), fov, 0);
        }));

        shots.add(Shot.sweep(584, IMPACT, 8, (s, t, p) -> {
            Vec3 eye = lift(over(offset(target, entry, -far * lerp(p, 1.16F, 1.05F)), side,
                    far * lerp(p, 0.52F, 0.46F), radius * lerp(p, 0.15F, 0.22F)));
            // The star's position is taken on the strike's own clock through time, not from the
            // sky program as in the shots before.
            Vec3 star = visuals.star(time(fx, t));
            float fov = lerp(p, 70, 58);
            double tilt = Math.toDegrees(Math.atan(STAR_IN_FRAME * Math.tan(Math.toRadians(fov * 0.5))));
            // the aim drifts from the falling star toward the ground above the target
            float lock = HyperionVisuals.smooth(p) * 0.70F;
            Vec3 starAim = bearingTo(eye, star);
            Vec3 diskAim = bearingTo(eye, offset(target, new Vec3(0, 1, 0), radius * 0.20));
            Vec3 framingAim = kick(blend(starAim, diskAim, lock), -tilt * (1 - lock), 0);

            // shake runs from 0 to 52 over the shot, and rumble answers 0 past 40, so the rumble
            // only acts on ticks 584 to 624.
            double shake = linear(t, 584, IMPACT) * 52.0;
            return pose(eye, ahead(eye, kick(framingAim, rumble(shake), rumble(shake + 1.3)), 300), fov,
                    lerp(p, 1.5F, -1.5F) + rumble(shake) * 0.6F);
        }));

        // the blast: a wide orbit that is thrown back at impact and settles
        shots.add(Shot.cut(IMPACT, 712, (s, t, p) -> {
            // Unlike around, lead, sideways and height here are block distances, already scaled by
            // mid and radius. The orbit turn goes from 0 to 66.
            Vec3 eye = aroundWide(target, entry, side, mid * lerp(p, 1.22F, 1.62F),
                    mid * lerp(p, 0.50F, 0.74F), radius * lerp(p, 0.52F, 0.92F), lerp(p, 0.0F, 66));

            double dt = CutsceneDirector.time(subject, t) - IMPACT;
            // lean is 1 at impact and e⁻¹ ≈ 0.37 seven ticks later. For radius 80, the eye is
            // first pushed 4.8 blocks away from the target and 2.08 blocks down.
            double lean = Math.exp(-Math.max(0.0, dt) / 7.0);
            Vec3 inward = lift(eye.m_82549_(bearingTo(target, eye).m_82490_(radius * 0.060 * lean))
                    .m_82520_(0, -radius * 0.026 * lean, 0));
            float sway = lerp(p, -1.5F, 0);
            Vec3 look = offset(target, new Vec3(0, 1, 0), radius * lerp(p, 0.06F, -0.12F));

            // The look point is placed at the eye's exact distance from the target aim. The strike
            // flag makes clear raise this eye over the ground and the line of sight, even when it
            // is not embedded.
            return pose(inward, ahead(inward, kick(bearingTo(inward, look), shock(dt, 1), shock(dt, 0)), inward.m_82554_(look)),
                    zoom(p, 60, 70), sway + shock(dt, 2) * 0.55F, true);
        }));

        Cutscene take = new Cutscene(subject, HyperionSkill.INSTANCE.tier(),
                HyperionSkill.INSTANCE.title(), HyperionSkill.INSTANCE.color(), 0, shots);

        // the take runs on the strike's own clock
        take.clock(fx::clock);
        take.hardCut();
        take.fullFrame();
        take.priority(1);

        return take;
    }

    /** a decaying shake in degrees over the first 26 ticks; {@code axis} picks its phase. */
    private static float jolt(double t, int axis) {
        if (t < 0 || t > 26.0) {
            return 0;
        }

        // breath falls from 1 to 0 across the window, and the amplitude scales with its square: at
        // t = 13 it is 1.3 × 0.25 = 0.325°.
        double breath = 1 - t / 26.0;

        return (float) (1.3 * breath * breath * Math.sin(t * (0.55 + 0.18 * axis) + 1.7 * axis));
    }

    /** the impact shake in degrees: three decaying sines over 90 ticks; axis 0 carries full strength, the others 0.82. */
    private static float shock(double t, int axis) {
        if (t < 0 || t > 90.0) {
            return 0;
        }

        // At t = 0 on axis 0, only the middle term is non-zero: 1.35 × sin 2.3 ≈ 1.01°.
        return (float) ((3.05 * Math.exp(-t / 13.0) * Math.sin(t * 0.47 + 0.8 * axis)
                + 1.35 * Math.exp(-t / 5.0) * Math.sin(t * 1.63 + 2.3 + axis)
                + 0.5 * Math.exp(-t / 45.0) * Math.sin(t * 0.95 + 1.4 * axis))
                * (axis == 0 ? 1.0 : 0.82));
    }

    /** a rumble growing with the cube of time over 40 ticks, two sines mixed. */
    private static float rumble(double t) {
        if (t < 0 || t > 40.0) {
            return 0;
        }

        // The amplitude grows with the cube of rise: at t = 20 the envelope is 0.75 × 0.125 ≈
        // 0.094°, and at t = 40 it is 0.75°.
        double rise = t / 40.0;

        return (float) (0.75 * rise * rise * rise
                * (0.62 * Math.sin(t * 1.87)
                + 0.38 * Math.sin(t * 4.31 + 1.2)));
    }

    private static Vec3 around(Vec3 target, Vec3 entry, Vec3 side, double radius, float lead, float sideways, float height, float turn) {
        return Subject.orbit(over(offset(target, entry, -radius * lead), side, radius * sideways, radius * height), target, turn);
    }

    private static Vec3 swing(Vec3 target, Vec3 entry, Vec3 side, double radius, float depth, float sideways, float height) {
        return over(offset(target, entry, radius * depth), side, radius * sideways, radius * height);
    }

    private static Vec3 aroundWide(Vec3 target, Vec3 entry, Vec3 side, double lead, double sideways, double height, float turn) {
        return Subject.orbit(over(offset(target, entry, -lead), side, sideways, height), target, turn);
    }

    /** how far the eye sees, in blocks: render distance scaled down, floored at 96; 384 if the options cannot be read. */
    private static double viewLimit() {
        try {
            // The option value is multiplied by 16 blocks and by 0.8; a value of 12 gives 153.6
            // blocks, and anything below 7.5 falls to the 96 floor.
            return Math.max(96.0, Minecraft.m_91087_().f_91066_.m_231984_().m_231551_() * 16.0 * 0.8);
        } catch (RuntimeException | LinkageError e) {
            return 384.0;
        }
    }

    private static Vec3 starDir(Vec3 eye, float t) {
        return HyperionSkyProgram.beaconDir(eye, t);
    }

    private static Vec3 earthDir(Vec3 eye, float t) { return HyperionSkyProgram.earthDir(eye, t); }

    private static Vec3 mixPoint(Vec3 a, Vec3 b, double t) {
        // Not clamped: a t outside 0 to 1 extrapolates past a or b.
        return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
    }

    private static Vec3 blend(Vec3 a, Vec3 b, float t) {
        double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t;
        double y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t;
        double z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
        double l = Math.sqrt(x * x + y * y + z * z);
        // The mix is normalized. When a and b nearly cancel, its length is under 1e-6 and b is
        // returned instead.
        return l < 1.0E-6 ? b : new Vec3(x / l, y / l, z / l);
    }

    private static Vec3 slerp(Vec3 from, Vec3 to, float t) {
        double dot = Math.max(-1.0, Math.min(1.0, from.m_82526_(to)));

        // nearly identical: a normalized lerp is close enough
        if (dot > 0.9995) {
            return from.m_82549_(to.m_82546_(from).m_82490_(t)).m_82541_();
        }

        double theta = Math.acos(dot) * t;
        Vec3 upright = to.m_82546_(from.m_82490_(dot));

        // opposite directions: no plane to turn in
        if (upright.m_82556_() < 1.0E-12) {
            return from;
        }

        return from.m_82490_(Math.cos(theta)).m_82549_(upright.m_82541_().m_82490_(Math.sin(theta))).m_82541_();
    }

    /** interpolates the angle of two directions in the x/y plane. */
    private static Vec3 mixDir(Vec3 a, Vec3 b, float t) {
        double headA = Math.atan2(a.f_82480_, a.f_82479_);
        double heading = headA + (Math.atan2(b.f_82480_, b.f_82479_) - headA) * t;
        return new Vec3(Math.cos(heading), Math.sin(heading), 0.0);
    }

    /** turns {@code dir}'s x/y angle by {@code degrees} and spreads it into z by {@code lift} degrees. */
    private static Vec3 aim(Vec3 dir, double degrees, double lift) {
        double yaw = Math.atan2(dir.f_82480_, dir.f_82479_) + Math.toRadians(degrees);
        double pitch = Math.toRadians(lift);
        double c = Math.cos(yaw);
        return new Vec3(c * Math.cos(pitch), Math.sin(yaw), c * Math.sin(pitch));
    }

    /** {@code dir} turned {@code yawDeg} degrees about the vertical and pitched {@code pitchDeg} degrees up. */
    private static Vec3 kick(Vec3 dir, double pitchDeg, double yawDeg) {
        // First rotates the x and z of dir about the vertical by yawDeg, then pitches within the
        // vertical plane that holds the result, by pitchDeg.
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        double x = dir.f_82479_ * Math.cos(yaw) + dir.f_82481_ * Math.sin(yaw);
        double z = dir.f_82481_ * Math.cos(yaw) - dir.f_82479_ * Math.sin(yaw);
        double planar = Math.hypot(x, z);
        double y = dir.f_82480_ * Math.cos(pitch) + planar * Math.sin(pitch);
        double xz = planar * Math.cos(pitch) - dir.f_82480_ * Math.sin(pitch);
        // For a vertical dir, planar is 0, so the horizontal part collapses and the result stays
        // vertical.
        double s = planar > 1.0E-6 ? xz / planar : 0;
        return new Vec3(x * s, y, z * s).m_82541_();
    }

    /** geometric interpolation of a field of view, so the zoom reads evenly. */
    private static float zoom(float p, float from, float to) {
        float t = p < 0 ? 0 : p > 1 ? 1 : p;
        // Interpolating in log space gives the geometric mean at the midpoint: 80 to 72 at p = 0.5
        // gives √(80 × 72) ≈ 75.9.
        return (float) Math.exp(Math.log(from) + (Math.log(to) - Math.log(from)) * t);
    }

    /** Maps the director's film tick onto 0..1 within [begin, end], clamped; 0 while nothing is filmed. */
    private static double linear(float tick, float begin, float end) {
        // NaN is what the director answers for a subject it is not filming, and it maps to 0 here.
        float t = CutsceneDirector.time(subject, tick);

        if (Float.isNaN(t)) {
            return 0;
        }

        // A span of at least 1 tick in the divisor keeps begin == end from dividing by zero.
        return Mth.m_14036_((t - begin) / Math.max(end - begin, 1), 0, 1);
    }

    /** unit bearing {@code from -> to}; straight down when the two coincide. */
    private static Vec3 bearingTo(Vec3 from, Vec3 to) {
        double x = to.f_82479_ - from.f_82479_;
        double y = to.f_82480_ - from.f_82480_;
        double z = to.f_82481_ - from.f_82481_;
        double l = Math.sqrt(x * x + y * y + z * z);

        return l < 1.0E-6 ? new Vec3(0, -1, 0) : new Vec3(x / l, y / l, z / l);
    }

    /** a point {@code distance} blocks down {@code dir}. */
    private static Vec3 ahead(Vec3 eye, Vec3 dir, double distance) {
        return eye.m_82549_(dir.m_82490_(distance));
    }

    private static CameraPose starArrival(Vec3 target, Vec3 side, float t, float p) {
        return starArrival(target, side, t, p, false);
    }

    /**
     * The approach to the star: the camera closes in from the target's side of the star while facing it. {@code instant}
     * skips the ease-in at the start of the shot.
     */
    private static CameraPose starArrival(Vec3 target, Vec3 side, float t, float p, boolean instant) {
        Vec3 star = HyperionSkyProgram.starPoint(t);
        Vec3 sky = bearingTo(star, target);
        // Without instant, the ease-in lasts the first 24% of the shot: at p = 0.12, rise is 0.5
        // and ease is 1 − 0.125 = 0.875.
        float rise = instant ? 1.0F : Math.min(1.0F, p / 0.24F);
        // cubic ease-out of the approach
        float ease = 1.0F - (1.0F - rise) * (1.0F - rise) * (1.0F - rise);

        // After easing, the eye sits about 2360 blocks from the star along the star-to-target
        // bearing, closing in by up to 60 more; sideways it drifts from −130 to 170 along side.
        Vec3 eye = offset(star, sky,
                4600.0 - 2240.0 * ease - 60.0 * HyperionVisuals.smooth((p - (instant ? 0.0F : 0.2F)) / (instant ? 1.0F : 0.8F)))
                .m_82549_(side.m_82490_(lerp(p, -130.0F, 170.0F)));

        // The FOV narrows from 62 to 44 with ease; with instant it is 44 from the first tick.
        return pose(eye, ahead(eye, starDir(eye, t), 300.0), lerp(ease, 62.0F, 44.0F), 0.0F);
    }

    private static Vec3 skySun(float t) { return HyperionSkyProgram.sunDirection(t); }

    /** the strike's own clock at this film tick. */
    private static float time(HyperionFx fx, float tick) { return fx.clock(tick); }

    private static Vec3 offset(Vec3 eye, Vec3 dir, double distance) {
        return eye.m_82549_(dir.m_82490_(distance));
    }

    private static Vec3 over(Vec3 eye, Vec3 side, double scale, double height) {
        // Moves the point by scale along side and by height straight up, so the height does not
        // depend on side's length.
        return eye.m_82549_(side.m_82490_(scale)).m_82520_(0, height, 0);
    }

    /** Pulls a point toward {@code toward} until its chunks are loaded, then lifts it out of a solid block onto the heightmap. */
    private static Vec3 keep(Vec3 point, Vec3 toward) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;

        // With no client level there is nothing to test against, so the point is returned
        // unchanged.
        if (level == null) {
            return point;
        }

        Vec3 p = point;

        // At most 16 steps toward toward; if the chunks are still not loaded after that, the point
        // is used as it is.
        for (int i = 0; i < 16 && !loadedAround(level, p); i++) {
            p = p.m_165921_(toward, 0.12);
        }

        // Flooring before the 4-bit shift gives the right chunk for negative coordinates too: x =
        // −1 maps to chunk −1.
        int x = Mth.m_14107_(p.f_82479_);
        int z = Mth.m_14107_(p.f_82481_);

        if (!level.m_7232_(x >> 4, z >> 4)) {
            return p;
        }

        BlockPos at = new BlockPos(x, Mth.m_14107_(p.f_82480_), z);

        // Only a point inside a block with a collision shape is raised, and then to at least 1.6
        // above the MOTION_BLOCKING heightmap; points in open air keep their height.
        if (!level.m_8055_(at).m_60812_(level, at).m_83281_()) {
            double roof = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            p = new Vec3(p.f_82479_, Math.max(p.f_82480_, roof + 1.6), p.f_82481_);
        }

        return p;
    }

    /** the point's chunk and its four neighbours are loaded. */
    private static boolean loadedAround(ClientLevel level, Vec3 point) {
        int cx = Mth.m_14107_(point.f_82479_) >> 4;
        int cz = Mth.m_14107_(point.f_82481_) >> 4;

        // Only the four edge neighbours are tested along with the point's own chunk; diagonal
        // chunks are not.
        return level.m_7232_(cx, cz) && level.m_7232_(cx + 1, cz) && level.m_7232_(cx - 1, cz) && level.m_7232_(cx, cz + 1) && level.m_7232_(cx, cz - 1);
    }

    private static Vec3 lift(Vec3 point) {
        // Depends on filmHome, which script sets to the player's feet before any shot runs.
        return keep(point, filmHome);
    }

    /** the point lies inside a block with a collision shape, in a loaded chunk. */
    private static boolean embedded(Vec3 point) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;

        if (level == null) {
            return false;
        }

        int x = Mth.m_14107_(point.f_82479_);
        int z = Mth.m_14107_(point.f_82481_);

        if (!level.m_7232_(x >> 4, z >> 4)) {
            return false;
        }

        BlockPos at = new BlockPos(x, Mth.m_14107_(point.f_82480_), z);

        return !level.m_8055_(at).m_60812_(level, at).m_83281_();
    }

    /** one pose, its eye lifted clear of terrain. */
    private static CameraPose pose(Vec3 eye, Vec3 look, float fov, float roll) {
        return new CameraPose(clear(eye, look), look, fov, roll);
    }

    private static CameraPose pose(Vec3 eye, Vec3 look, float fov, float roll, boolean strike) {
        return new CameraPose(clear(eye, look, strike), look, fov, roll);
    }

    private static Vec3 clear(Vec3 eye, Vec3 look) {
        return clear(eye, look, false);
    }

    /** Lifts the eye out of terrain; an embedded eye, or any eye when {@code strike}, is raised over the ground around it and
     * until it can see {@code look}. */
    private static Vec3 clear(Vec3 eye, Vec3 look, boolean strike) {
        // The eye is never lowered: top is the maximum of the kept height, the sampled ground and
        // the sighted point.
        Vec3 kept = keep(eye, filmHome);

        boolean clip = embedded(kept) || strike;
        double support = kept.f_82480_;

        if (clip) {
            // The ground is sampled at the kept eye and at 48 more points within 12 blocks, each
            // with a 6-block allowance, so a camera on a slope clears nearby rises.
            support = Math.max(support, Terrain.above(kept, 6.0).f_82480_);

            // the ground on a 7x7 grid, four blocks apart, around the kept eye
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    if (dx != 0 || dz != 0) {
                        support = Math.max(support,
                                Terrain.above(new Vec3(kept.f_82479_ + dx * 4.0, kept.f_82480_, kept.f_82481_ + dz * 4.0),
                                6.0).f_82480_);
                    }
                }
            }
        }

        // From the supported height, Terrain.sighted looks for a point with a line of sight to
        // look, within 120 blocks.
        Vec3 sight = clip ? Terrain.sighted(new Vec3(kept.f_82479_, support, kept.f_82481_), look, 120.0) : kept;
        double top = Math.max(kept.f_82480_, Math.max(support, sight.f_82480_));

        // log the first few large lifts of a take
        if (filmLifts < 24 && top - eye.f_82480_ > 5.0) {
            filmLifts++;
            HyperionMod.LOG.info("SS-22 camera lifted {} -> {} at {},{} looking at {},{},{} (floor {}, sight {})",
                    (int) eye.f_82480_, (int) top,
                    (int) eye.f_82479_, (int) eye.f_82481_,
                    (int) look.f_82479_, (int) look.f_82480_,
                    (int) look.f_82481_, (int) support,
                    (int) sight.f_82480_);
        }

        return new Vec3(kept.f_82479_, top, kept.f_82481_);
    }

    private static float lerp(float p, float from, float to) {
        // p is clamped to 0 to 1, so unlike mixPoint this never extrapolates.
        return from + (to - from) * Mth.m_14036_(p, 0, 1);
    }

    /** the filmed subject: the player's feet at the moment of the strike, and the strike's target. */
    private static final class Mark implements Subject {
        private final Vec3 mark;
        private final Vec3 feet;

        Mark(HyperionFx fx) {
            mark = fx.target();
            Minecraft minecraft = Minecraft.m_91087_();
            // The feet are captured once, at construction, so every shot sees the same spot;
            // without a player they fall back to the target.
            feet = minecraft.f_91074_ == null ? mark : minecraft.f_91074_.m_20182_();
        }

        @Override
        public Vec3 feet(float t) {
            return feet;
        }

        public Vec3 target() {
            return mark;
        }

        @Override
        public Vec3 forward() {
            Minecraft minecraft = Minecraft.m_91087_();
            // Read from the current player at every call, not captured; without a player the
            // direction is +z.
            return minecraft.f_91074_ == null ? new Vec3(0.0, 0.0, 1.0) : minecraft.f_91074_.m_20252_(1.0F);
        }
    }
}
