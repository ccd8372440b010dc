/*
 * Runs one star-fall cinematic on the client, from the payload's data until the timeline and
 * settle span have passed. Each client tick, tick() advances a real-tick age. It fires sound cues
 * at real ticks converted from default-pace times by at(), and it hands off to descend() before
 * impact and aftermath() after it. Render and sky code read the same state through clock(),
 * look(), fogTint() and draw(), always using the newest entry of ACTIVE. The constructor registers
 * the instance in ACTIVE, and finish() or clear() remove it, so every instance listed there is
 * still live.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.magic.SkillTuning;

import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.HyperionSounds;
import dev.ss22.hyperion.mc1211n.client.render.HyperionGlowBatch;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionLook;
import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * One running Hyperion cinematic on the client. It plays the sound timeline, feeds the sky look
 * and owns the {@link HyperionVisuals} that draw the star. The skill tuning scales how fast it
 * unfolds ({@link #pace}); cue times are written at the default pace.
 */
public final class HyperionFx {
    /** Default-pace tick of the impact. */
    private static final int IMPACT = 636;
    /** Default-pace length of the timeline. */
    private static final int DURATION = 94 + 170 + 542;

    /** The cinematics running at once; the sky pass reads the newest. */
    public static final List<HyperionFx> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Impact point: every cue sound is placed here, and after impact it anchors the sky look.
     */
    private final Vec3 target;
    /**
     * Full payload seed; seed() exposes its low 16 bits and look() its low 10 bits.
     */
    private final long seed;
    /**
     * Kept only to be exposed through ground().
     */
    private final int ground;
    /** Blocks; also picks the spectral class when none was chosen. */
    private final float radius;
    /** Whether the event was a collapse; adds extra cues and lengthens the settle. */
    private final boolean collapse;
    /**
     * Kept only to be exposed through star().
     */
    private final int star;
    /** Name from the payload; empty when none was given. */
    private final String customName;
    /** The chosen spectral class, or -1 to derive it from the radius. */
    private final int clazz;
    /**
     * Kept only to be exposed through nebula().
     */
    private final int nebula;
    /** Day-time ticks until midnight; zero while it is already night. */
    private final long toNight;
    /**
     * Built from this instance in the constructor and owned for the cinematic's whole life.
     */
    private final HyperionVisuals visuals;
    /**
     * Unseeded, so the hum pitch jitter differs between runs even with the same payload seed.
     */
    private final RandomSource random = RandomSource.create();
    /**
     * Real client ticks since the start; tick() increments it exactly once per call that is not
     * already finished.
     */
    private int age;
    /** Timeline ticks elapsed per client tick; scales every cue and the fall duration. */
    private final float pace;
    /**
     * Set by finish() or clear(); once set, tick() does nothing.
     */
    private boolean finished;
    /** Latched once this timeline has been filmed. */
    private boolean filmed;

    /**
     * Package-private filmed() sets this flag, and nothing here clears it again.
     */
    public boolean isFilmed() { return filmed; }

    void filmed() { filmed = true; }
    public String customName() { return customName; }
    public int clazz() { return clazz; }
    public int nebula() { return nebula; }
    /** The class the fall and the star are tinted by: the chosen class, otherwise the one for the radius. */
    public int spectralClass() { return clazz >= 0 ? clazz : HyperionVisuals.spectralClass(radius); }

    /**
     * Reads every field from the payload, snapshots how far the world is from night, and sets the
     * pace from the skill tuning. Finally it appends the instance to ACTIVE, which makes it the
     * newest cinematic.
     */
    public HyperionFx(HyperionFxPayload payload) {
        this.target = payload.target();
        this.seed = payload.seed();
        this.ground = payload.ground();
        this.radius = payload.radiusBlocks();
        this.collapse = payload.collapse();
        this.star = payload.star();
        this.customName = payload.name() == null ? "" : payload.name();
        this.clazz = payload.clazz();
        this.nebula = payload.nebula();
        this.visuals = new HyperionVisuals(this);
        // With no level loaded, noon-like 6000 is assumed. floorMod keeps the value in 0..23999
        // even for negative day times.
        long dayTime = Minecraft.getInstance().level == null ? 6000
                : Math.floorMod(Minecraft.getInstance().level.getDayTime(), 24000L);
        // Worked values: dayTime 6000 gives floorMod(12000, 24000) = 12000, and dayTime 23500
        // gives floorMod(-5500, 24000) = 18500. Any value from 13000 to 22999 counts as night and
        // gives 0.
        this.toNight = dayTime >= 13000 && dayTime < 23000 ? 0 : Math.floorMod(18000 - dayTime, 24000L);
        float speed = 1.0F;
        // If tuning cannot be read, whether from a runtime error or a missing class, speed stays
        // 1.0, so the pace is 1.4.
        try { speed = SkillTuning.speed(HyperionSkill.INSTANCE); }
        catch (RuntimeException | LinkageError ignored) {
        }
        // The 0.05 floor keeps pace positive, so at() never divides by zero. At speed 1 the pace
        // is 1.4, so a default-pace span of 636 takes ceil(636 / 1.4) = 455 real ticks.
        this.pace = 1.4f * Math.max(0.05f, speed);
        ACTIVE.add(this);
    }

    void tick(ClientLevel level) {
        if (finished) return;
        int tick = age;
        // Equality with at(IMPACT) means the impact cue fires on one tick only. Afterwards
        // aftermath() counts real ticks from that tick, so its offsets are not scaled by pace.
        if (tick < at(IMPACT)) descend(level, tick);
        else if (tick == at(IMPACT)) {
            // Impact cue.
            play(level, HyperionSounds.BOOM, target, 1.0f, 0.6f);
            play(level, HyperionSounds.BOOM, target, 0.9f, 0.34f);
            play(level, HyperionSounds.BURST, target, 0.95f, 1.0f);
            play(level, HyperionSounds.BURST, target, 0.6f, 0.5f);
            play(level, SoundEvents.GENERIC_EXPLODE.value(), target, 1.0f, 0.55f);
            play(level, SoundEvents.LIGHTNING_BOLT_IMPACT, target, 0.9f, 0.5f);
            play(level, SoundEvents.WARDEN_SONIC_BOOM, target, 0.85f, 0.4f);
        } else aftermath(level, tick);
        age++;
        // Settle spans are default-pace. At pace 1.4, at(806) = 576 and 455 + at(600) = 455 + 429
        // = 884, so a normal run finishes once age exceeds 884. A collapse finishes once age
        // exceeds 455 + 500 = 955.
        int settled = collapse ? 700 : 600;
        // Runs until both the whole timeline and the settle span after impact have passed.
        if (age > Math.max(at(DURATION), at(IMPACT) + at(settled))) finish();
    }

    /**
     * Removing from the copy-on-write list leaves any iteration that is already under way
     * undisturbed.
     */
    private void finish() { finished = true; ACTIVE.remove(this); }

    /**
     * Marks each instance finished before emptying the list, so a caller still holding a reference
     * stops ticking it.
     */
    public static void clear() { for (HyperionFx fx : ACTIVE) fx.finished = true; ACTIVE.clear(); }

    public Vec3 target() { return target; }

    /** The unfolding clock, in default-pace timeline ticks: every gate compares against this. */
    public float clock(float partial) { return (age + partial) * pace; }

    /** Real ticks a default-pace timeline span takes under the current pace (cue spacing). */
    public int at(int defaultTicks) { return (int) Math.ceil((double) defaultTicks / pace); }

    /** Integer timeline position. */
    public int clockTick() { return (int) clock(0); }

    /** Ticks since the cinematic began. */
    public float elapsed(float partial) { return age + partial; }

    public float radius() { return radius; }

    public boolean collapse() { return collapse; }

    public int star() { return star; }

    public int ground() { return ground; }

    public int seed() { return (int) (seed & 0xFFFF); }

    public HyperionVisuals visuals() { return visuals; }

    /** Star speed, as reported by the visuals. */
    public double starSpeed(float partial) { return visuals.starSpeed(partial); }

    /** True once the timeline has run out. */
    public boolean finished() { return finished; }

    /** The newest cinematic, or null when none is active (the sky pass reads its look). */
    public static HyperionFx top() {
        // The newest instance is the last one appended by a constructor.
        return ACTIVE.isEmpty() ? null : ACTIVE.get(ACTIVE.size() - 1);
    }

    /** The fog tint of the newest cinematic as 0-1 floats: deepening while the star approaches,
     *  flaring at impact, then fading out. Neutral grey when none is active. */
    public static float[] fogTint() {
        if (ACTIVE.isEmpty()) return new float[] {0.5f, 0.5f, 0.5f};
        HyperionFx fx = ACTIVE.get(ACTIVE.size() - 1);
        // Default-pace position, so the fog bands below line up with IMPACT whatever the pace.
        int p = fx.clockTick();
        if (p < IMPACT) {
            // Halfway to impact (p = 318), k is 0.5, so before tinting the channels are 0.09,
            // 0.0425 and 0.05.
            float k = p / (float) IMPACT;
            return HyperionVisuals.tinted(fx.spectralClass(), 0.045f + 0.09f * k, 0.03f + 0.025f * k, 0.07f - 0.03f * k);
        }
        int since = p - IMPACT;
        if (since <= 40) {
            // Over the first 40 default-pace ticks after impact, red drops from 0.16 to 0.08 and
            // green from 0.06 to 0.04.
            float k = since / 40f;
            return HyperionVisuals.tinted(fx.spectralClass(), 0.16f - 0.08f * k, 0.06f - 0.02f * k, 0.025f);
        }
        // The fade-out ramp starts at IMPACT + 10, so at since = 41 it has already run 31 of its
        // 160 ticks. Its argument is 0.19 and keeps rising as p grows.
        float k = 1.0f - HyperionVisuals.smooth((p - (IMPACT + 10f)) / 160f);
        return HyperionVisuals.tinted(fx.spectralClass(), 0.09f * k, 0.045f * k, 0.025f * k);
    }

    /**
     * The sky look for a camera at {@code cam}: layer strengths scaled by how far the effect
     * reaches that camera, the direction to the star, and the day-time offset toward night.
     */
    public HyperionLook look(float partial, Vec3 cam) {
        // Every window below is in default-pace ticks, so the whole look stretches or shrinks with
        // the pace.
        float t = clock(partial);
        float charge = HyperionVisuals.smooth((t - 381.6f) / 171.72f);
        float dawn = HyperionVisuals.smooth((t - 8f) / 45f);
        float dusk = 1f - HyperionVisuals.smooth((t - 746f) / 60f);
        float storm = dawn * dusk;
        float dimmed = storm * (1f - 0.75f * charge);       // the storm gives way as the charge builds
        float aurora = HyperionVisuals.smooth((t - 50f) / 70f)
                * (1f - HyperionVisuals.smooth((t - 300f) / 80f));
        // Two decaying spikes from the moment of impact, one sharp and one broad, weighted 1.3 and
        // 0.25.
        float burst = 1.3f * pulse(t, IMPACT, 5.5f) + 0.25f * pulse(t, IMPACT, 22f);
        float glow = HyperionVisuals.smooth((t - (IMPACT + 8f)) / 35f)
                * (1f - HyperionVisuals.smooth((t - (IMPACT + 170f)) / 65f));
        float ring = HyperionVisuals.smooth((t - (IMPACT + 35f)) / 40f)
                * (1f - HyperionVisuals.smooth((t - (IMPACT + 140f)) / 40f));
        // Before impact the look follows the star; afterwards a point above the target.
        Vec3 anchor = t < IMPACT ? visuals.star(t) : target.add(0, radius * 0.35f, 0);
        Vec3 to = anchor.subtract(cam);
        // If the camera sits on the anchor, normalising a zero vector is avoided by pointing the
        // axis straight up.
        Vec3 axis = to.length() < 1e-6 ? new Vec3(0, 1, 0) : to.normalize();
        float bright, tint;
        if (t < IMPACT) {
            // Starts at 1.0 and eases down to 0.3 as the cube of the remaining fraction. At t =
            // 318 the fraction is 0.5, its cube is 0.125, and bright is 0.3875 before the start gate
            // and charge are applied.
            bright = 0.3f + 0.7f * (float) Math.pow((float) Mth.clamp((IMPACT - t) / (double) IMPACT, 0.0, 1.0), 3.0);
            bright *= HyperionVisuals.smooth((t - 20f) / 25f);
            bright += 1.2f * charge;
            tint = charge;
        } else {
            // Decays from 1.5 at impact: at t = 668 it is 1.5 / e, about 0.55.
            bright = 1.5f * (float) Math.exp(-(double) (t - IMPACT) / 32.0);
            // Tint is the only layer that reach does not scale, in either branch.
            tint = 0.10f;
        }
        float haze = storm * (1f - 0.55f * charge) * 0.85f;
        float reach = skyReach(cam, t);
        // Day-time offset toward midnight: it grows with the storm and is released as the storm fades.
        double night = (double) toNight * dawn * reach;
        float fading = 1f - dusk;
        // Below 12000 the offset shrinks to zero as the storm fades. From 12000 up it grows toward
        // a full 24000 day. For example, 12000 at fading 1 becomes 24000, which returns the sky to
        // the same time of day.
        double nightGap = night >= 12000.0 ? night + (24000.0 - night) * fading : night * (1.0 - fading);
        return new HyperionLook(storm * reach, dimmed * reach, aurora * reach, glow * reach,
                ring * reach, burst * reach, axis, bright * reach, tint,
                visuals.tailDirection(t), haze * reach, seed & 0x3FFL, (float) nightGap);
    }

    /** How strongly the sky effect reaches the camera: full near the target, and for everyone
     *  during the middle of the approach. */
    private float skyReach(Vec3 cam, float t) {
        // Only horizontal distance counts, so altitude above or below the target does not weaken
        // the effect.
        double h = Math.hypot(cam.x - target.x, cam.z - target.z);
        // The ramp's input runs from 0 at 900 blocks to 1 at 2000 blocks from the target.
        float absolute = 1f - HyperionVisuals.smooth((h - 900.0) / 1100.0);
        // Rises from t = 54 over 72 ticks and falls from t = 545 over 45 ticks. Inside that
        // window, even distant cameras get the effect.
        float sharing = HyperionVisuals.smooth((t - 54f) / 72f)
                * (1f - HyperionVisuals.smooth((t - 545f) / 45f));
        return Math.max(absolute, sharing);
    }

    private static float pulse(float t, float at, float decay) {
        // Zero before at, exactly 1 at at, and then exponential decay: one decay later the
        // value is 1 / e, about 0.37.
        return t < at ? 0.0f : (float) Math.exp(-(double) (t - at) / decay);
    }

    /** Draws the star for this frame through the visuals. */
    public void draw(HyperionGlowBatch glow, HyperionGlowBatch core, float partial,
            double viewDistance, HyperionVisuals.Land land) {
        // Passes the default-pace clock, so the visuals follow the same time base as look().
        visuals.draw(glow, core, clock(partial), viewDistance, land);
    }

    /** Sound cues before impact; only while a film is playing. */
    private void descend(ClientLevel level, int tick) {
        // Until a film is playing, no pre-impact cue fires, including the first-tick one. Ticks
        // skipped this way are never replayed.
        if (!HyperionFilm.playing()) return;
        // Star position at the current whole tick, used only by the periodic flight hum below.
        Vec3 starPos = visuals.star(clock(0.0f));
        // at(0) is 0, so this block runs on the very first tick and returns before any other cue
        // is checked.
        if (tick == at(0)) {
            play(level, HyperionSounds.MARK, target, 1.0f, 1.0f);
            play(level, HyperionSounds.MARK, target, 0.62f, 0.5f);
            play(level, SoundEvents.RESPAWN_ANCHOR_CHARGE, target, 0.85f, 0.55f);
            play(level, HyperionSounds.RISER, target, 0.9f, 1.0f);
            play(level, HyperionSounds.WIND, target, 0.7f, 0.8f);
            if (collapse) {
                play(level, HyperionSounds.HUM, target, 0.78f, 0.42f);
                play(level, HyperionSounds.MARK, target, 0.46f, 0.36f);
                play(level, SoundEvents.SCULK_BLOCK_CHARGE, target, 0.62f, 0.5f);
                play(level, SoundEvents.WARDEN_SONIC_CHARGE, target, 0.38f, 0.4f);
            }
            return;
        }
        if (tick == at(8)) {
            play(level, HyperionSounds.MARK, target, 0.34f, 0.7f);
            if (collapse) play(level, HyperionSounds.CRACK, target, 0.44f, 0.55f);
        }
        // Among the pre-impact cues, only collapse gets this one. Cue blocks are tested
        // independently, so their order in the code does not matter.
        if (collapse && tick == at(288)) {
            play(level, HyperionSounds.CRACK, target, 0.9f, 1.15f);
            play(level, HyperionSounds.BURST, target, 0.52f, 0.42f);
            play(level, SoundEvents.SCULK_SHRIEKER_SHRIEK, target, 0.44f, 0.6f);
        }
        if (tick == at(26)) {
            play(level, HyperionSounds.WIND, target, 0.8f, 0.85f);
            play(level, HyperionSounds.RISER, target, 0.6f, 0.9f);
        }
        if (tick == at(84)) {
            play(level, SoundEvents.ELYTRA_FLYING, target, 0.8f, 0.85f);
            play(level, SoundEvents.BEACON_ACTIVATE, target, 0.55f, 0.5f);
            play(level, HyperionSounds.RISER, target, 0.7f, 1.2f);
        }
        if (tick == at(126)) {
            play(level, HyperionSounds.HUM, target, 0.8f, 0.5f);
            play(level, SoundEvents.ENDER_DRAGON_AMBIENT, target, 0.7f, 0.4f);
        }
        if (tick == at(172)) {
            play(level, HyperionSounds.BOOM, target, 0.9f, 0.45f);
            play(level, HyperionSounds.RISER, target, 1.0f, 1.4f);
            play(level, SoundEvents.WARDEN_SONIC_CHARGE, target, 0.7f, 0.7f);
            play(level, SoundEvents.ELYTRA_FLYING, target, 0.6f, 1.1f);
        }
        if (tick == at(192) || tick == at(196)) {           // two hits, the second quieter
            // If both times round to the same real tick, first is true and only the louder hit
            // plays.
            boolean first = tick == at(192);
            play(level, HyperionSounds.BURST, target, first ? 1.0f : 0.45f, 1.3f);
            play(level, HyperionSounds.BURST, target, first ? 0.7f : 0.3f, 0.65f);
            if (first) {
                play(level, SoundEvents.LIGHTNING_BOLT_IMPACT, target, 0.95f, 0.9f);
                play(level, SoundEvents.LIGHTNING_BOLT_THUNDER, target, 0.8f, 1.55f);
            }
        }
        if (tick == at(200)) {
            play(level, HyperionSounds.TITLE, target, 1.0f, 1.0f);
        }
        if (tick == at(250)) {
            play(level, HyperionSounds.HUM, target, 1.0f, 0.55f);
            play(level, SoundEvents.ENDER_DRAGON_AMBIENT, target, 0.8f, 0.32f);
            play(level, SoundEvents.WARDEN_HEARTBEAT, target, 0.7f, 0.5f);
            play(level, SoundEvents.BEACON_ACTIVATE, target, 0.4f, 0.35f);
        }
        if (tick == at(316) || tick == at(320)) {           // two hits, the second quieter
            boolean first = tick == at(316);
            play(level, HyperionSounds.BOOM, target, first ? 1.0f : 0.45f, 0.7f);
            play(level, HyperionSounds.BOOM, target, first ? 0.80f : 0.34f, 0.42f);
            if (first) {
                play(level, SoundEvents.WARDEN_SONIC_BOOM, target, 1.0f, 0.65f);
                play(level, SoundEvents.ENDER_DRAGON_GROWL, target, 0.65f, 0.4f);
                play(level, SoundEvents.SCULK_SHRIEKER_SHRIEK, target, 0.6f, 0.55f);
            }
        }
        if (tick == at(380)) {
            play(level, HyperionSounds.WIND, target, 1.0f, 0.9f);
            play(level, SoundEvents.ELYTRA_FLYING, target, 0.85f, 0.95f);
        }
        if (tick == at(436)) {
            play(level, HyperionSounds.WIND, target, 1.0f, 0.7f);
            play(level, HyperionSounds.HUM, target, 0.9f, 0.6f);
            play(level, SoundEvents.WARDEN_HEARTBEAT, target, 0.8f, 0.45f);
        }
        if (tick == at(500)) {
            play(level, HyperionSounds.RISER, target, 1.0f, 0.8f);
            play(level, SoundEvents.WARDEN_HEARTBEAT, target, 0.9f, 0.55f);
        }
        if (tick == at(596)) {
            play(level, HyperionSounds.BOOM, target, 1.0f, 0.5f);
            play(level, HyperionSounds.WIND, target, 1.0f, 0.85f);
            play(level, SoundEvents.SCULK_BLOCK_CHARGE, target, 0.7f, 0.5f);
        }
        if (tick == at(620)) {
            play(level, HyperionSounds.RISER, target, 1.0f, 1.1f);
            play(level, SoundEvents.WARDEN_SONIC_CHARGE, target, 0.9f, 0.8f);
        }
        // Counts real ticks, so the hum's spacing stays at every fifth tick whatever the pace. Its
        // pitch ranges from 0.92 to 1.08.
        if (tick % 5 == 0)
            // The flight hum follows the star with a slightly varied pitch.
            play(level, HyperionSounds.HUM, starPos, 0.45f, 0.92f + random.nextFloat() * 0.16f);
    }

    private void aftermath(ClientLevel level, int tick) {
        // Real ticks since the impact tick. All offsets below are unscaled by pace, and each cue
        // fires on exactly one tick.
        int since = tick - at(IMPACT);
        if (since == 2) {
            play(level, HyperionSounds.CRACK, target, 1.0f, 0.9f);
            play(level, HyperionSounds.BOOM, target, 0.42f, 0.3f);
        }
        if (since == 4) play(level, HyperionSounds.SIZZLE, target, 1.6f, 1.0f);
        if (since == 30) play(level, HyperionSounds.HUM, target, 1.4f, 1.0f);
        if (since == 60) play(level, SoundEvents.SCULK_SHRIEKER_SHRIEK, target, 0.7f, 0.4f);
        if (since == 120) play(level, HyperionSounds.HUM, target, 0.9f, 0.85f);
        if (since == 160) {
            play(level, HyperionSounds.DUSK, target, 1.0f, 1.0f);
            play(level, HyperionSounds.AFTER, target, 0.9f, 1.0f);
        }
    }

    /**
     * Unwraps the event to its id so that both kinds of cue share a single playback path.
     */
    private static void play(ClientLevel level, SoundEvent sound, Vec3 pos, float volume, float pitch) {
        play(level, sound.getLocation(), pos, volume, pitch);
    }

    /** While a film plays the sound is global and capped at full volume; otherwise it is placed at
     *  {@code pos} with linear falloff and a wide range. */
    private static void play(ClientLevel level, ResourceLocation sound, Vec3 pos, float volume, float pitch) {
        // Returns without playing when no sound manager exists yet.
        if (Minecraft.getInstance().getSoundManager() == null) return;
        // In film mode the sound is relative at 0,0,0 with no attenuation, so the listener hears
        // it wherever they are and pos has no effect. Otherwise volume is scaled by 16, and the
        // sound sits at pos and fades linearly with distance.
        Minecraft.getInstance().getSoundManager().play(
                HyperionFilm.playing()
                        ? new SimpleSoundInstance(sound, SoundSource.WEATHER, Math.min(1f, volume),
                        pitch, SoundInstance.createUnseededRandom(),
                        false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true)
                        : new SimpleSoundInstance(sound, SoundSource.WEATHER, volume * 16.0f, pitch,
                        SoundInstance.createUnseededRandom(), false, 0,
                        SoundInstance.Attenuation.LINEAR, pos.x, pos.y, pos.z, false));
    }

    /**
     * Package-private access to the jitter source shared with the hum cue.
     */
    RandomSource random() { return random; }
}
