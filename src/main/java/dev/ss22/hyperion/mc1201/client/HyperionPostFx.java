/*
 * Turns the state of the topmost HyperionFx into per-frame screen effects: flashes, bloom,
 * aberration, zoom blur, vignette, contrast, grain, framed impact overlays and a heat-distortion
 * pass. capture must run first to store the view and projection matrices. frame then renders the
 * sky stage, derives each effect from the effect clock, writes the results into one shared
 * ScreenFx and hands it to a PostFxRenderer created on first use. flash and frame accumulate
 * requests and keep only the strongest since the last reset, and the HEAT pass reads static fields
 * that frame fills just before rendering.
 */
package dev.ss22.hyperion.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.render.PostPass;
import cyou.rimuru.rimulib.mc1201.client.render.ScreenFx;

import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.client.render.HyperionStarRenderer;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Drives the screen-space post effects around a shooting-star impact.
 */
public final class HyperionPostFx {
    private static final String COMPOSITOR = "shooting_star_demo";

    private static final int GOLD = 0xFFD9A8;
    private static final int EMBER = 0xFF7A3A;

    /**
     * Written by frame just before rendering and read by the HEAT uniform callback, so they keep
     * the values of the last frame that had afterglow.
     */
    private static float heatX;
    private static float heatY;
    private static float heatZ;
    private static float heatAmount;
    private static float heatRadius;
    private static float heatClock;

    private static final PostPass HEAT = new PostPass(
        "shooting_star_ss22:heat",
        u -> {
            u.f4("Heat0", heatX, heatY, heatZ, heatAmount);
            u.f4("Heat1", heatRadius, heatClock, 1.7f, 0.35f);
        }
    );

    private static PostFxRenderer renderer;
    private static final ScreenFx screen = new ScreenFx();
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    /**
     * Only capture sets this, and nothing here clears it; until capture runs, stage and frame do
     * nothing.
     */
    private static boolean framed;

    private HyperionPostFx() {
    }

    public static int impactTicks() {
        return 8;
    }

    public static boolean framesShowing(HyperionFx fx, float partialTick) {
        if (fx == null) {
            return false;
        }
        // Age in seconds from clock tick 636; true for the 8 ticks from 636 up to 644, e.g. clockTick() +
        // partialTick = 640 gives age 0.2.
        float age = (fx.clockTick() + partialTick - 636f) / 20f;
        return age >= 0f && age < 0.4f;
    }

    /**
     * Matrix4f.set copies the values, so the caller may reuse its own matrices afterwards.
     */
    public static void capture(Matrix4f view, Matrix4f projection) {
        HyperionPostFx.view.set(view);
        HyperionPostFx.projection.set(projection);
        framed = true;
    }

    /** Renders the sky and light once the matrices are captured; a failure is only logged. */
    private static void stage(Camera camera, float partialTick) {
        if (!framed) {
            return;
        }
        try {
            HyperionClient.renderStage(view, projection, partialTick, camera);
        } catch (Throwable throwable) {
            HyperionMod.LOG.warn("SS-22 Hyperion's sky and light stopped for this session.", throwable);
        }
    }

    public static void frame(Camera camera, float partialTick) {
        stage(camera, partialTick);
        HyperionFx fx = HyperionFx.top();
        if (fx == null || !framed) {
            return;
        }
        if (HyperionFilm.foreign()) {
            return;
        }
        float clock = fx.clock(partialTick);
        float impact = 636f;
        float jump = jumpFlash(clock);
        float cut = cutFlash(clock);
        // Effects whose star() is 4 never get the away flash.
        float flash = fx.star() == HyperionStars.SOL ? 0f : away(clock);
        double fxRadius = fx.radius();
        int shockRim = HyperionVisuals.blazeFor(fxRadius);
        int coreFlash = HyperionVisuals.emberFor(fxRadius);
        int rimFlash = HyperionVisuals.rimFor(fxRadius);
        int settleFlash = HyperionVisuals.shadowFor(fxRadius);
        float range = near(fx);
        // Afterglow ramps in as since / 4 reaches 1 four ticks after the shock, decays as a fast
        // 44-tick exponential plus a slow 560-tick tail, and fades out over the 90 ticks ending at
        // tick 1236.
        float afterglowEnd = impact + 600f;
        float afterglow = 0f;
        if (clock > impact) {
            float since = clock - impact;
            afterglow = smooth(since / 4f)
                * (0.80f * (float) Math.exp(-since / 44f) + 0.38f * (float) Math.exp(-since / 560f))
                * (1f - smooth((clock - (afterglowEnd - 90f)) / 90f))
                * range;
        }

        // The last clause keeps frames running from tick 222.6 to 1216, so the pre-shock build-up
        // is drawn even while afterglow is still zero.
        boolean any = jump > 0f || flash > 0f
            || afterglow > 0.0015f
            || clock >= impact * 0.35f && clock <= afterglowEnd - 20f;
        if (!any) {
            return;
        }
        // Far from the target, where range is under 0.02, only the film-driven flashes can still
        // show anything.
        if (range < 0.02f && jump <= 0f && cut <= 0f && flash <= 0f) {
            return;
        }

        // Reset has to come before any flash or frame call, because both compare against the
        // current screen.flash and screen.impact.
        screen.reset();
        float aberration = 0f;
        float zoomBlur = 0f;
        float bloom = 0f;
        float desat = 0f;
        float vignette = 0f;
        int vignetteRgb = coreFlash;
        float contrast = 0f;
        float grain = 0f;
        float heatBoost = 0f;
        float freeze = 0f;

        float since = clock - impact;
        float time = since / 20f;

        // Overlapping film cues combine through max, so the stronger cue wins for each effect.
        if (cut > 0f) {
            flash(0xFFF2DC, 1.30f * cut);
            flash(shockRim, 0.50f * cut);
            bloom = Math.max(bloom, 0.55f * cut);
            aberration = Math.max(aberration, 0.40f * cut);
            zoomBlur = Math.max(zoomBlur, 0.25f * cut);
        }
        if (jump > 0f) {
            flash(0xFFFFFF, 1.45f * jump);
            flash(shockRim, 0.55f * jump);
            bloom = Math.max(bloom, 0.60f * jump);
            aberration = Math.max(aberration, 0.20f * jump);
        }
        if (flash > 0f) {
            flash(0xFFFFFF, 1.35f * flash);
            flash(GOLD, 0.60f * flash);
            bloom = Math.max(bloom, 0.65f * flash);
            aberration = Math.max(aberration, 0.48f * flash);
            zoomBlur = Math.max(zoomBlur, 0.36f * flash);
        }
        float fire = launchFlash(clock);
        if (fire > 0f) {
            // Impact strength runs from 0.85 to 1 with mode 3, centred on the target.
            frame(Math.min(1f, 0.85f + 0.15f * fire), 3, fx.target());
            flash(0xFFF3DC, 0.80f * fire);
            flash(shockRim, 0.45f * fire);
            bloom = Math.max(bloom, 0.55f * fire);
            aberration = Math.max(aberration, 0.35f * fire);
        }
        if (since < 0f) {
            // The rise argument starts at tick 190.8 and spans 337.08 ticks; hold starts at 540.6
            // and spans 95.4 ticks, reaching 1 at tick 636. These plain assignments replace the
            // film values set above instead of taking max.
            float rise = smooth((clock - impact * 0.30f) / (impact * 0.53f));
            float hold = smooth((clock - impact * 0.85f) / (impact * 0.15f));
            aberration = (0.06f * rise + 0.40f * hold) * range;
            bloom = (0.12f * rise + 0.30f * hold) * range;
            zoomBlur = 0.40f * hold * range;
            vignette = (0.26f * rise + 0.44f * hold) * range;
            // Once hold passes 0.35, the vignette switches from the core colour to the rim colour.
            vignetteRgb = hold > 0.35f ? rimFlash : coreFlash;
            contrast = (0.08f * rise + 0.26f * hold) * range;
            grain = (0.10f * rise + 0.26f * hold) * range;
            heatBoost = (0.22f * rise + 0.40f * hold) * range;
        } else if (time < 12f) {
            float frameSeconds = 0.05f;
            // The index advances 20 times a second, e.g. time 0.17 gives index 3; indexes 0 to 7
            // cover the first 0.4 s. Freeze holds for the first 0.30 s on collapse, otherwise 0.12
            // s.
            int frame = (int) (time / frameSeconds);
            if (frame < 8) {
                frame(Math.max(0.55f, range), HyperionFrames.of(fx)[frame], fx.target());
                if (time < (fx.collapse() ? 0.30f : 0.12f)) {
                    freeze = 1f;
                }
            }
            // The burst stays at full for the first 0.05 s, then decays by a factor of e every 0.2
            // s; at time 0.25 it is about 0.37.
            float burst = time < frameSeconds ? 1f : (float) Math.exp(-(time - 0.05) * 5.0);
            flash(0xFFFFFF, (fx.collapse() ? 1.95f : 1.30f) * range * burst);
            flash(shockRim, 0.90f * range * (float) Math.exp(-time / 0.55));
            flash(EMBER, 0.42f * range * (float) Math.exp(-time / 1.3));
            zoomBlur = Math.max(zoomBlur, 0.90f * window(time, 0f, 0.03f, 0.35f, 1.4f) * range);
            aberration = Math.max(aberration, window(time, 0f, 0.05f, 0.7f, 3.0f) * range);
            bloom = Math.max(bloom, 1.0f * window(time, 0f, 0.05f, 4.5f, 7.0f) * range);
            vignette = Math.max(vignette, 0.35f * window(time, 0f, 0.05f, 4.5f, 7.0f) * range);
            vignetteRgb = settleFlash;
            desat = Math.max(desat, 0.25f * window(time, 0.5f, 1.5f, 5.0f, 9.0f) * range);
            contrast = Math.max(contrast, 0.34f * window(time, 0f, 0.08f, 3.5f, 9.0f) * range);
            grain = Math.max(grain, 0.30f * window(time, 0f, 0.08f, 2.2f, 7.5f) * range);
            heatBoost = Math.max(heatBoost, 0.55f * window(time, 0f, 0.08f, 5.0f, 11.0f) * range);
        }

        // On collapse, marker runs from 0 to 1 over the 90 ticks after since 175. The three rings
        // start at marker 0.10, 0.39 and 0.68, and each fades quadratically over 0.34 of marker.
        // For example, marker 0.5 gives the second ring age about 0.32 and a flash of about 0.53
        // times range.
        if (fx.collapse() && since >= 175f) {
            float marker = (since - 175f) / 90f;
            if (marker < 1f) {
                for (int ring = 0; ring < 3; ring++) {
                    float age = (marker - (0.10f + ring * 0.29f)) / 0.34f;
                    if (age > 0f && age < 1f) {
                        flash(0xFFFFFF, 1.15f * (1f - age) * (1f - age) * range);
                    }
                }
                flash(0xFFFFFF, 0.42f * marker * marker * range);
                flash(shockRim, 0.24f * marker * range);
                bloom = Math.max(bloom, 0.24f * range);
                aberration = Math.max(aberration, 0.22f * marker * range);
                contrast = Math.max(contrast, 0.22f * marker * range);
                vignette = Math.max(vignette, 0.26f * marker * range);
            }
            // The pulse rises between marker 0.80 and 0.92 and falls between 0.94 and 1.0.
            float pulse = smooth((marker - 0.80f) / 0.12f) * (1f - smooth((marker - 0.94f) / 0.06f));
            if (pulse > 0f) {
                flash(0xFFFFFF, 2.60f * pulse * range);
                flash(shockRim, 0.70f * pulse * range);
                bloom = Math.max(bloom, 0.90f * pulse * range);
                aberration = Math.max(aberration, 0.45f * pulse * range);
            }
        }

        // Screen shake is always written as zero; the local value named jump only feeds flashes,
        // bloom and aberration.
        screen.shake = 0f;
        screen.aberration = aberration;
        screen.desaturate = desat;
        screen.zoomBlur = zoomBlur;
        screen.bloom = bloom;
        screen.bloomRadius = bloom > 0.001f ? 2.2f : 0f;
        screen.contrast = contrast;
        screen.grain = grain;
        screen.keepHot = heatBoost;
        screen.freeze = freeze;
        // The vignette colour is written only when the vignette is active; otherwise it keeps
        // whatever reset left.
        if (vignette > 0.001f) {
            screen.vignette = vignette;
            screen.vignetteR = ((vignetteRgb >> 16) & 0xFF) / 255f;
            screen.vignetteG = ((vignetteRgb >> 8) & 0xFF) / 255f;
            screen.vignetteB = (vignetteRgb & 0xFF) / 255f;
        }

        boolean work = aberration > 0.001f
            || zoomBlur > 0.001f
            || bloom > 0.001f
            || vignette > 0.001f
            || afterglow > 0.0015f
            || screen.flash > 0.001f
            || screen.impact > 0.001f
            || grain > 0.001f
            || contrast > 0.001f;
        if (!work) {
            return;
        }
        // The renderer is created once, on the first frame that has visible work.
        if (renderer == null) {
            renderer = new PostFxRenderer(COMPOSITOR);
        }
        Minecraft mc = Minecraft.m_91087_();
        // This time value wraps every 12000 ticks, is 0 when that field is null, and has
        // partialTick added.
        long ticks = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_() % 12000L;
        boolean heat = afterglow > 0.0015f;
        if (heat) {
            // The heat centre is sent as the target's offset from the position in from, and
            // heatClock is the number of seconds since the shock.
            Vec3 from = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
            heatX = (float) (fx.target().f_82479_ - from.f_82479_);
            heatY = (float) (fx.target().f_82480_ - from.f_82480_);
            heatZ = (float) (fx.target().f_82481_ - from.f_82481_);
            heatRadius = fx.radius();
            heatClock = (clock - impact) / 20f;
            heatAmount = afterglow;
        }
        List<PostPass> passes = new ArrayList<>(1);
        if (heat) {
            passes.add(HEAT);
        }
        renderer.render(passes, screen, projection, view, ticks + partialTick);
    }

    /**
     * Measures horizontal x/z distance only. The smoothing argument is 0 at 1200 blocks and 1 at
     * 3800, e.g. 0.5 at 2500 before smoothing; with no player, strength stays at 1.
     */
    private static float near(HyperionFx fx) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return 1f;
        }
        Vec3 target = fx.target();
        Vec3 player = mc.f_91074_.m_20182_();
        double distance = Math.hypot(player.f_82479_ - target.f_82479_, player.f_82481_ - target.f_82481_);
        return 1f - smooth((distance - 1_200.0) / 2_600.0);
    }

    /**
     * Keeps only the strongest flash and unpacks its colour as RGB bytes, e.g. EMBER gives 1.0,
     * 0.48 and 0.23.
     */
    private static void flash(int color, float amount) {
        if (amount <= screen.flash) {
            return;
        }
        screen.flash = amount;
        screen.flashR = ((color >> 16) & 0xFF) / 255f;
        screen.flashG = ((color >> 8) & 0xFF) / 255f;
        screen.flashB = (color & 0xFF) / 255f;
    }

    /**
     * Ignores amounts of 0.001 or less and anything weaker than the current impact; when toScreen
     * returns null, the position falls back to 0, 0.
     */
    private static void frame(float amount, int mode, Vec3 point) {
        if (amount <= 0.001f || amount <= screen.impact) {
            return;
        }
        float[] at = HyperionStarRenderer.toScreen(point);
        screen.impact = amount;
        screen.impactMode = mode;
        screen.impactX = at == null ? 0f : at[0];
        screen.impactY = at == null ? 0f : at[1];
    }

    /**
     * Ramps in across in0 to in1 and out across out0 to out1, e.g. window(t, 0, 0.05, 4.5, 7) is
     * full from 0.05 s to 4.5 s.
     */
    private static float window(float t, float in0, float in1, float out0, float out1) {
        return smooth((t - in0) / (in1 - in0)) * (1f - smooth((t - out0) / (out1 - out0)));
    }

    private static float smooth(double value) {
        return HyperionVisuals.smooth(value);
    }

    /**
     * Zero unless the film is playing; rises over the 6 ticks up to tick 192, then fades over 22
     * ticks.
     */
    private static float away(float clock) {
        if (!HyperionFilm.playing()) {
            return 0f;
        }
        final float tick = 192f;
        return Math.max(0f, Math.min(
            smooth((clock - (tick - 6f)) / 6f),
            1f - smooth((clock - tick) / 22f)
        ));
    }

    /**
     * Nonzero only for clock 316 through 326, falling over 8 ticks.
     */
    private static float launchFlash(float clock) {
        if (!HyperionFilm.playing()) {
            return 0f;
        }
        final float tick = 316f;
        if (clock < tick || clock > tick + 10f) {
            return 0f;
        }
        return 1f - smooth((clock - tick) / 8f);
    }

    /**
     * Rises over ticks 431 to 436, then falls over 8 ticks.
     */
    private static float cutFlash(float clock) {
        if (!HyperionFilm.playing()) {
            return 0f;
        }
        final float tick = 436f;
        return Math.max(0f, Math.min(
            smooth((clock - (tick - 5f)) / 5f),
            1f - smooth((clock - tick) / 8f)
        ));
    }

    /**
     * Jumps up within the single tick from 124 to 125, then fades over 18 ticks.
     */
    private static float jumpFlash(float clock) {
        if (!HyperionFilm.playing()) {
            return 0f;
        }
        return Math.max(0f, Math.min(
            smooth((clock - 124f) / 1f),
            1f - smooth((clock - 125f) / 18f)
        ));
    }
}
