/*
 * Runs one client-side strike effect built from a server payload. The constructor copies the
 * payload, works out how far the sky must shift to reach night, derives a pace from skill tuning
 * and registers the effect in ACTIVE. Each game tick calls tick(), which schedules timed sounds
 * before, at and after impact and retires the effect once its end tick passes. Timing uses two
 * scales: age counts real ticks, clock() multiplies age by pace, and at() converts a clock mark
 * back to the first real tick that reaches it. Fog, sky, HUD and render code read the newest entry
 * or walk ACTIVE and sample clock-driven envelopes.
 */
package dev.ss22.hyperion.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;

import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionSounds;
import dev.ss22.hyperion.mc1201.client.render.HyperionGlowBatch;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1201.client.sky.HyperionLook;
import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class HyperionFx {
    /**
     * These are clock-unit marks, not real ticks: impact lands at clock 636 and the main visuals
     * end at 806. Pass them through at() before comparing them against age.
     */
    private static final int IMPACT = 636;
    private static final int DURATION = 806;
    /**
     * Holds every live effect, oldest first; the last entry drives fog and top(). Iterators of
     * this list walk a snapshot, so finish() can remove an entry while another loop is still
     * iterating.
     */
    public static final List<HyperionFx> ACTIVE = new CopyOnWriteArrayList<>();

    private final Vec3 target;
    private final long seed;
    private final int ground;
    private final float radius;
    private final boolean collapse;
    private final int star;
    private final String customName;
    private final int clazz;
    private final int nebula;
    /**
     * Day-time ticks to add so the sky reads as night; 0 when the world is already in the night
     * window.
     */
    private final long toNight;

    private final HyperionVisuals visuals;

    private final RandomSource random = RandomSource.m_216327_();
    /**
     * Real ticks elapsed, advanced once per tick() after the step for the current value has run.
     */
    private int age;
    /**
     * Clock units per real tick: 1.4 times the tuned speed, with speed floored at 0.05.
     */
    private final float pace;
    private boolean finished;
    private boolean filmed;

    public boolean isFilmed() {
        return filmed;
    }

    void filmed() {
        this.filmed = true;
    }

    public String customName() {
        return customName;
    }

    public int clazz() {
        return clazz;
    }

    public int nebula() {
        return nebula;
    }

    /**
     * Uses the explicit class from the payload when it is non-negative, otherwise derives one from
     * the radius.
     */
    public int spectralClass() {
        return clazz >= 0 ? clazz : HyperionVisuals.spectralClass(radius);
    }

    public HyperionFx(HyperionFxPayload payload) {
        this.target = payload.target();
        this.seed = payload.seed();
        this.ground = payload.ground();
        this.radius = payload.radiusBlocks();
        this.collapse = payload.collapse();
        this.star = payload.star();
        // A null name becomes empty, so callers never see null.
        this.customName = payload.name() == null ? "" : payload.name();
        this.clazz = payload.clazz();
        this.nebula = payload.nebula();
        this.visuals = new HyperionVisuals(this);

        // With no level loaded, the day time falls back to 6000. floorMod keeps the value in
        // 0..23999 even when the total is negative.
        long dayTime = Minecraft.m_91087_().f_91073_ == null
                ? 6000L : Math.floorMod(Minecraft.m_91087_().f_91073_.m_46468_(), 24000L);
        // The night window runs from 13000 up to 23000; outside it the shift aims for 18000.
        // Example: day time 6000 gives floorMod(12000, 24000) = 12000, and 23500 gives
        // floorMod(-5500, 24000) = 18500.
        this.toNight = dayTime >= 13000L && dayTime < 23000L
                ? 0L : Math.floorMod(18000L - dayTime, 24000L);
        float speed = 1f;
        // A missing or throwing tuning lookup, including a class that fails to link, leaves speed
        // at 1.
        try {
            speed = SkillTuning.speed(HyperionSkill.INSTANCE);
        } catch (RuntimeException | LinkageError ignored) {
        }
        this.pace = 1.4f * Math.max(0.05f, speed);
        // Registration happens last, once every field is set.
        ACTIVE.add(this);
    }

    void tick(ClientLevel level) {
        if (finished) {
            return;
        }
        // Branches compare real ticks against at(IMPACT). With pace 1.4, impact falls on tick
        // ceil(636 / 1.4) = 455.
        int t = age;
        if (t < at(IMPACT)) {
            descend(level, t);
        } else if (t == at(IMPACT)) {
            play(level, HyperionSounds.BOOM, target, 1.0f, 0.6f);
            play(level, HyperionSounds.BOOM, target, 0.9f, 0.34f);
            play(level, HyperionSounds.BURST, target, 0.95f, 1.0f);
            play(level, HyperionSounds.BURST, target, 0.6f, 0.5f);
            play(level, SoundEvents.f_11913_, target, 1f, 0.55f);
            play(level, SoundEvents.f_12089_, target, 0.9f, 0.5f);
            play(level, SoundEvents.f_215771_, target, 0.85f, 0.4f);
        } else {
            aftermath(level, t);
        }
        age++;
        // The tail is also in clock units and is converted separately. With pace 1.4 and no
        // collapse, at(806) = 576 and at(636) + at(600) = 455 + 429 = 884, so the effect ends once
        // age exceeds 884.
        int tail = collapse ? 700 : 600;
        int end = Math.max(at(DURATION), at(IMPACT) + at(tail));
        if (age > end) {
            finish();
        }
    }

    private void finish() {
        finished = true;
        ACTIVE.remove(this);
    }

    /**
     * Marks each effect finished before emptying the list, so any reference held elsewhere stops
     * ticking too.
     */
    public static void clear() {
        for (HyperionFx fx : ACTIVE) {
            fx.finished = true;
        }
        ACTIVE.clear();
    }

    public Vec3 target() {
        return target;
    }

    /**
     * Continuous effect time in clock units, interpolated between ticks with the partial fraction.
     */
    public float clock(float partial) {
        return (age + partial) * pace;
    }

    /**
     * Returns the smallest real tick whose clock reaches the mark; ceil keeps events from firing
     * early. Example: pace 1.4 and mark 8 give ceil(5.71) = 6.
     */
    public int at(int ticks) {
        return (int) Math.ceil(ticks / (double) pace);
    }

    /**
     * Whole clock units at the start of the current tick, used by fog and HUD timing.
     */
    public int clockTick() {
        return (int) clock(0f);
    }

    public float elapsed(float partial) {
        return age + partial;
    }

    public float radius() {
        return radius;
    }

    public boolean collapse() {
        return collapse;
    }

    public int star() {
        return star;
    }

    public int ground() {
        return ground;
    }

    /**
     * Only the low 16 bits of the seed are exposed.
     */
    public int seed() {
        return (int) (seed & 0xFFFFL);
    }

    public HyperionVisuals visuals() {
        return visuals;
    }

    public double starSpeed(float partial) {
        return visuals.starSpeed(partial);
    }

    public boolean finished() {
        return finished;
    }

    /**
     * Returns the newest effect, or null when none is active.
     */
    public static HyperionFx top() {
        return ACTIVE.isEmpty() ? null : ACTIVE.get(ACTIVE.size() - 1);
    }

    /**
     * Fog colour for the newest effect, read in clock units through clockTick(); neutral grey when nothing
     * is active. Before impact the tint ramps by the fraction of 636 elapsed. It then spikes for
     * 40 units after impact and finally decays smoothly over 160 units, starting 10 units after
     * impact.
     */
    public static float[] fogTint() {
        if (ACTIVE.isEmpty()) {
            return new float[]{0.5f, 0.5f, 0.5f};
        }
        HyperionFx fx = ACTIVE.get(ACTIVE.size() - 1);
        int t = fx.clockTick();
        if (t < IMPACT) {
            float k = t / (float) IMPACT;
            return HyperionVisuals.tinted(fx.spectralClass(), 0.045f + 0.09f * k, 0.03f + 0.025f * k, 0.07f - 0.03f * k);
        }
        int since = t - IMPACT;
        if (since <= 40) {
            float k = since / 40f;
            return HyperionVisuals.tinted(fx.spectralClass(), 0.16f - 0.08f * k, 0.06f - 0.02f * k, 0.025f);
        }
        // Example: t = 726 gives (726 - 646) / 160 = 0.5, and smooth of 0.5 is 0.5, so each
        // channel sits at half its base.
        float k = 1f - HyperionVisuals.smooth((t - (IMPACT + 10)) / 160f);
        return HyperionVisuals.tinted(fx.spectralClass(), 0.09f * k, 0.045f * k, 0.025f * k);
    }

    /**
     * Builds sky parameters from clock-driven envelopes, each a smooth ramp or a rise multiplied
     * by a fall. All of them are scaled by skyReach, so distant viewers see a weaker sky.
     */
    public HyperionLook look(float partial, Vec3 eye) {
        float clock = clock(partial);
        float dusk = HyperionVisuals.smooth((clock - 381.6f) / 171.72f);
        float rise = HyperionVisuals.smooth((clock - 8f) / 45f);
        float fade = 1f - HyperionVisuals.smooth((clock - 746f) / 60f);
        float dark = rise * fade;
        float veil = dark * (1f - 0.75f * dusk);
        float aurora = HyperionVisuals.smooth((clock - 50f) / 70f)
                * (1f - HyperionVisuals.smooth((clock - 300f) / 80f));
        // The impact flash is a sharp decay with a 5.5-unit constant plus a long tail with a
        // 22-unit constant; both are zero before clock 636.
        float flash = 1.3f * pulse(clock, IMPACT, 5.5f) + 0.25f * pulse(clock, IMPACT, 22f);
        float glow = HyperionVisuals.smooth((clock - 644f) / 35f)
                * (1f - HyperionVisuals.smooth((clock - 806f) / 65f));
        float ring = HyperionVisuals.smooth((clock - 671f) / 40f)
                * (1f - HyperionVisuals.smooth((clock - 776f) / 40f));
        // Before impact the light comes from the descending star; afterwards it comes from a point
        // 0.35 radius above the target. A zero-length vector falls back to straight up.
        Vec3 toStar = (clock < IMPACT ? visuals.star(clock) : target.m_82520_(0.0, radius * 0.35f, 0.0)).m_82546_(eye);
        Vec3 dir = toStar.m_82553_() < 1e-06 ? new Vec3(0.0, 1.0, 0.0) : toStar.m_82541_();
        float bright;
        float tint;
        if (clock < IMPACT) {
            // Before impact, brightness fades with the cube of the time left, starts after clock
            // 20 and gains up to 1.2 as dusk sets in. After impact it decays exponentially from
            // 1.5 with a 32-unit constant.
            bright = (0.3f + 0.7f * (float) Math.pow((float) Mth.m_14008_((IMPACT - clock) / (double) IMPACT, 0.0, 1.0), 3.0))
                    * HyperionVisuals.smooth((clock - 20f) / 25f) + 1.2f * dusk;
            tint = dusk;
        } else {
            bright = 1.5f * (float) Math.exp(-(double) (clock - IMPACT) / 32.0);
            tint = 0.1f;
        }
        float haze = dark * (1f - 0.55f * dusk) * 0.85f;
        float reach = skyReach(eye, clock);
        // shift the sky clock towards night, then let it run on to a full day as the effect fades
        double shift = (double) toNight * rise * reach;
        float back = 1f - fade;
        // Once the shift reaches half a day, it continues forward to 24000 as fade falls;
        // otherwise it winds back to 0. Example: toNight 12000 at full rise and reach gives shift
        // 12000, so time runs from 12000 to 24000 as back goes from 0 to 1.
        double time = shift >= 12000.0 ? shift + (24000.0 - shift) * back : shift * (1.0 - back);
        return new HyperionLook(dark * reach, veil * reach, aurora * reach, glow * reach, ring * reach,
                flash * reach, dir, bright * reach, tint, visuals.tailDirection(clock), haze * reach, seed & 0x3FFL,
                (float) time);
    }

    /**
     * Gives 1 within 900 blocks horizontally of the target, easing to 0 by 2000 blocks. Between
     * clock 54 and 545 a second window lifts the value everywhere, and the larger of the two wins.
     */
    private float skyReach(Vec3 eye, float clock) {
        return Math.max(1f - HyperionVisuals.smooth((Math.hypot(eye.f_82479_ - target.f_82479_,
                eye.f_82481_ - target.f_82481_) - 900.0) / 1100.0),
                HyperionVisuals.smooth((clock - 54f) / 72f) * (1f - HyperionVisuals.smooth((clock - 545f) / 45f)));
    }

    /**
     * Zero before start, then an exponential decay that begins at 1.
     */
    private static float pulse(float t, float start, float decay) {
        return t < start ? 0f : (float) Math.exp(-(double) (t - start) / decay);
    }

    public void draw(HyperionGlowBatch glow, HyperionGlowBatch core, float partial, double viewDistance, HyperionVisuals.Land land) {
        visuals.draw(glow, core, clock(partial), viewDistance, land);
    }

    /**
     * Pre-impact cues fire only while the film is playing. Each cue matches a single real tick
     * from at(). At high pace two marks can share a tick: with pace 7, both at(192) and at(196)
     * give 28, so only the lead variant plays.
     */
    private void descend(ClientLevel level, int t) {
        if (!HyperionFilm.playing()) {
            return;
        }
        Vec3 starPos = visuals.star(clock(0f));
        // at(0) is 0, so the opening cue plays on the first tick and returns, which skips the
        // periodic hum for that tick.
        if (t == at(0)) {
            play(level, HyperionSounds.MARK, target, 1f, 1.0f);
            play(level, HyperionSounds.MARK, target, 0.62f, 0.5f);
            play(level, SoundEvents.f_12376_, target, 0.85f, 0.55f);
            play(level, HyperionSounds.RISER, target, 0.9f, 1.0f);
            play(level, HyperionSounds.WIND, target, 0.7f, 0.8f);
            if (collapse) {
                play(level, HyperionSounds.HUM, target, 0.78f, 0.42f);
                play(level, HyperionSounds.MARK, target, 0.46f, 0.36f);
                play(level, SoundEvents.f_215734_, target, 0.62f, 0.5f);
                play(level, SoundEvents.f_215772_, target, 0.38f, 0.4f);
            }
            return;
        }
        if (t == at(8)) {
            play(level, HyperionSounds.MARK, target, 0.34f, 0.7f);
            if (collapse) {
                play(level, HyperionSounds.CRACK, target, 0.44f, 0.55f);
            }
        }
        if (collapse && t == at(288)) {
            play(level, HyperionSounds.CRACK, target, 0.9f, 1.15f);
            play(level, HyperionSounds.BURST, target, 0.52f, 0.42f);
            play(level, SoundEvents.f_215750_, target, 0.44f, 0.6f);
        }
        if (t == at(26)) {
            play(level, HyperionSounds.WIND, target, 0.8f, 0.85f);
            play(level, HyperionSounds.RISER, target, 0.6f, 0.9f);
        }
        if (t == at(84)) {
            play(level, SoundEvents.f_11886_, target, 0.8f, 0.85f);
            play(level, SoundEvents.f_11736_, target, 0.55f, 0.5f);
            play(level, HyperionSounds.RISER, target, 0.7f, 1.2f);
        }
        if (t == at(126)) {
            play(level, HyperionSounds.HUM, target, 0.8f, 0.5f);
            play(level, SoundEvents.f_11890_, target, 0.7f, 0.4f);
        }
        if (t == at(172)) {
            play(level, HyperionSounds.BOOM, target, 0.9f, 0.45f);
            play(level, HyperionSounds.RISER, target, 1.0f, 1.4f);
            play(level, SoundEvents.f_215772_, target, 0.7f, 0.7f);
            play(level, SoundEvents.f_11886_, target, 0.6f, 1.1f);
        }
        if (t == at(192) || t == at(196)) {
            boolean lead = t == at(192);
            play(level, HyperionSounds.BURST, target, lead ? 1.0f : 0.45f, 1.3f);
            play(level, HyperionSounds.BURST, target, lead ? 0.7f : 0.3f, 0.65f);
            if (lead) {
                play(level, SoundEvents.f_12089_, target, 0.95f, 0.9f);
                play(level, SoundEvents.f_12090_, target, 0.8f, 1.55f);
            }
        }
        if (t == at(200)) {
            play(level, HyperionSounds.TITLE, target, 1.0f, 1.0f);
        }
        if (t == at(250)) {
            play(level, HyperionSounds.HUM, target, 1.0f, 0.55f);
            play(level, SoundEvents.f_11890_, target, 0.8f, 0.32f);
            play(level, SoundEvents.f_215762_, target, 0.7f, 0.5f);
            play(level, SoundEvents.f_11736_, target, 0.4f, 0.35f);
        }
        if (t == at(316) || t == at(320)) {
            boolean lead = t == at(316);
            play(level, HyperionSounds.BOOM, target, lead ? 1.0f : 0.45f, 0.7f);
            play(level, HyperionSounds.BOOM, target, lead ? 0.8f : 0.34f, 0.42f);
            if (lead) {
                play(level, SoundEvents.f_215771_, target, 1.0f, 0.65f);
                play(level, SoundEvents.f_11894_, target, 0.65f, 0.4f);
                play(level, SoundEvents.f_215750_, target, 0.6f, 0.55f);
            }
        }
        if (t == at(380)) {
            play(level, HyperionSounds.WIND, target, 1.0f, 0.9f);
            play(level, SoundEvents.f_11886_, target, 0.85f, 0.95f);
        }
        if (t == at(436)) {
            play(level, HyperionSounds.WIND, target, 1.0f, 0.7f);
            play(level, HyperionSounds.HUM, target, 0.9f, 0.6f);
            play(level, SoundEvents.f_215762_, target, 0.8f, 0.45f);
        }
        if (t == at(500)) {
            play(level, HyperionSounds.RISER, target, 1.0f, 0.8f);
            play(level, SoundEvents.f_215762_, target, 0.9f, 0.55f);
        }
        if (t == at(596)) {
            play(level, HyperionSounds.BOOM, target, 1.0f, 0.5f);
            play(level, HyperionSounds.WIND, target, 1.0f, 0.85f);
            play(level, SoundEvents.f_215734_, target, 0.7f, 0.5f);
        }
        if (t == at(620)) {
            play(level, HyperionSounds.RISER, target, 1.0f, 1.1f);
            play(level, SoundEvents.f_215772_, target, 0.9f, 0.8f);
        }
        // Every fifth real tick, a hum plays at the star's current position with its pitch
        // jittered by up to 0.16.
        if (t % 5 == 0) {
            play(level, HyperionSounds.HUM, starPos, 0.45f, 0.92f + random.m_188501_() * 0.16f);
        }
    }

    /**
     * Offsets here are real ticks after the impact tick, not clock units, so these cues do not
     * scale with pace.
     */
    private void aftermath(ClientLevel level, int t) {
        int since = t - at(IMPACT);
        if (since == 2) {
            play(level, HyperionSounds.CRACK, target, 1.0f, 0.9f);
            play(level, HyperionSounds.BOOM, target, 0.42f, 0.3f);
        }
        if (since == 4) {
            play(level, HyperionSounds.SIZZLE, target, 1.6f, 1.0f);
        }
        if (since == 30) {
            play(level, HyperionSounds.HUM, target, 1.4f, 1.0f);
        }
        if (since == 60) {
            play(level, SoundEvents.f_215750_, target, 0.7f, 0.4f);
        }
        if (since == 120) {
            play(level, HyperionSounds.HUM, target, 0.9f, 0.85f);
        }
        if (since == 160) {
            play(level, HyperionSounds.DUSK, target, 1.0f, 1.0f);
            play(level, HyperionSounds.AFTER, target, 0.9f, 1.0f);
        }
    }

    private static void play(ClientLevel level, SoundEvent sound, Vec3 at, float volume, float pitch) {
        play(level, sound.m_11660_(), at, volume, pitch);
    }

    /**
     * While the film is playing, the sound is non-positional with volume capped at 1. Otherwise it
     * is placed at the given point with linear falloff and volume multiplied by 16. Without a
     * sound manager, nothing plays.
     */
    private static void play(ClientLevel level, ResourceLocation id, Vec3 at, float volume, float pitch) {
        SoundManager manager = Minecraft.m_91087_().m_91106_();
        if (manager == null) {
            return;
        }
        manager.m_120367_(HyperionFilm.playing()
                ? new SimpleSoundInstance(id, SoundSource.WEATHER,
                        Math.min(1f, volume), pitch, SoundInstance.m_235150_(),
                        false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true)
                : new SimpleSoundInstance(id, SoundSource.WEATHER, volume * 16f, pitch,
                        SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.LINEAR, at.f_82479_, at.f_82480_, at.f_82481_, false));
    }

    RandomSource random() {
        return random;
    }
}
