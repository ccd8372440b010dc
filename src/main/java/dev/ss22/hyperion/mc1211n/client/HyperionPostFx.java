/*
 * Grades the rendered world once per frame for the top active effect, after drawing the guarded
 * stage. capture() must run first: until it supplies the level's view and projection, frame() and
 * the stage do nothing. frame() builds flash envelopes from the film clock, a horizontal distance
 * fade and a heat curve. It then layers phase-specific values into one shared ScreenFx, where
 * flash() and frame() keep only the strongest call. The heat values go into static fields that the
 * HEAT pass lambda reads when the lazily built renderer runs.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1211.client.render.PostPass;
import cyou.rimuru.rimulib.mc1211.client.render.ScreenFx;
import cyou.rimuru.rimulib.mc1211.client.render.Uniforms;

import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.render.HyperionGfx;
import dev.ss22.hyperion.mc1211n.client.render.HyperionStarRenderer;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** The screen post-processing over the world: a {@link PostFxRenderer} running the
 *  {@code shooting_star_demo} compositor plus this pack's own heat-shimmer pass, graded from the
 *  clock of the top active effect. */
public final class HyperionPostFx {

    /** The compositor this stack reads its resources from. */
    private static final String COMPOSITOR = "shooting_star_demo";

    /**
     * Used only as the secondary colour of the escape flash.
     */
    private static final int GOLD = 0xFFD9A8;
    /**
     * Used only as the warm impact flash that decays with a 1.3 second time constant.
     */
    private static final int EMBER = 0xFF7A3A;

    // Heat-shimmer uniforms, packed: Heat0 = target offset from the camera (x,y,z) and strength,
    // Heat1 = radius, seconds since impact, then two fixed shape values.
    private static float heatX = 0, heatY = 0, heatZ = 0;
    /**
     * Written only when frame() decides to draw heat; at other times they keep their last values,
     * but HEAT is then left out of the pass list.
     */
    private static float heatAmount = 0, heatRadius = 0, heatClock = 0;

    /**
     * The lambda reads the static heat fields when the renderer runs the pass, so frame() must set
     * them before calling render.
     */
    private static final PostPass HEAT = new PostPass(
            "shooting_star_ss22:heat", (Uniforms u) -> {
        u.f4("Heat0", heatX, heatY, heatZ, heatAmount);
        u.f4("Heat1", heatRadius, heatClock, 1.7F, 0.35F);
    });

    /**
     * Built on the first frame that reaches the render call, so effects that never grade the
     * screen never create it.
     */
    private static PostFxRenderer renderer;
    /**
     * One instance is reused every frame; it must be reset before grading, because flash() and
     * frame() compare against its current values.
     */
    private static final ScreenFx screen = new ScreenFx();

    // The level's matrices, captured so the stack renders with the same camera.
    private static final Matrix4f view = new Matrix4f();
    private static final Matrix4f projection = new Matrix4f();
    private static boolean framed = false;

    private HyperionPostFx() {
    }

    /** How many ticks the impact frames hold. */
    public static int impactTicks() {
        // HyperionHud scales this by 1.4 to delay its veil, and frame() shows one impact frame per
        // tick for this many steps.
        return 8;
    }

    /** True while the impact frames are on screen: the first 0.4 seconds after impact. */
    public static boolean framesShowing(HyperionFx fx, float partialTick) {
        if (fx == null) return false;
        // Converts to seconds after tick 636, including partialTick. For example, 640 plus 0.5
        // gives 0.225 s, which is inside the 0.4 s (8 tick) window.
        float t = (fx.clockTick() + partialTick - 636.0F) / 20.0F;
        return t >= 0 && t < 0.4F;
    }

    /** Stores the level's view and projection matrices for the passes below. */
    public static void capture(Matrix4f viewMat, Matrix4f projMat) {
        // Copies the values, so the caller may reuse its own matrices afterwards.
        view.set(viewMat);
        projection.set(projMat);
        framed = true;
    }

    /** The guarded stage: a failure here is reported and the stage is skipped from then on. */
    private static void stage(Camera camera, float partialTick) {
        // A broken stage is skipped before the try, so one failure stops every later attempt.
        if (!framed || HyperionGuard.broken("stage")) return;
        try {
            HyperionClient.renderStage(view, projection, partialTick, camera);
        } catch (Throwable t) {
            HyperionGuard.fail("stage", "the sky and the light at the tail of the level pass", t);
        }
    }

    /** Draws the stage, then grades the screen for the top active effect. */
    public static void frame(Camera camera, float partialTick) {
        // The stage is drawn even when no effect is active, before the top-effect check.
        stage(camera, partialTick);
        HyperionFx fx = HyperionFx.top();
        if (fx == null || !framed) return;
        // No stranger's star.
        if (HyperionFilm.foreign()) return;
        float age = fx.clock(partialTick);
        final float impact = 636;  // impact tick
        float jump = jumpFlash(age);
        float cut = cutFlash(age);
        // Star 4 never gets the away flash.
        float escape = fx.star() == HyperionStars.SOL ? 0 : awayFlash(age);

        int glow = HyperionVisuals.blazeFor(fx.radius());
        int ember = HyperionVisuals.emberFor(fx.radius());
        int edge = HyperionVisuals.rimFor(fx.radius());
        int shadowHue = HyperionVisuals.shadowFor(fx.radius());

        // One distance fade serves every pass below.
        float fade = near(fx);

        // Heat ramps on over 4 ticks after impact, then decays along two exponentials: 1.18 at
        // impact and about 0.65 at 44 ticks. It fades out between 510 and 600 ticks after impact
        // and is scaled by distance.
        float heat = 0;
        if (age > impact) {
            float s = age - impact;
            float rampOn = smooth(s / 4.0F);
            float glowy = 0.8F * (float) Math.exp(-s / 44.0F) + 0.38F * (float) Math.exp(-s / 560.0F);
            float rampOff = 1.0F - smooth((age - (impact + 600 - 90)) / 90.0F);
            heat = rampOn * glowy * rampOff * fade;
        }

        boolean post = jump > 0 || escape > 0 || heat > 0.0015F;
        // Outside this span nothing but the flashes and the heat can grade the screen.
        boolean localPost = age >= impact * 0.35F && age <= impact + 600 - 20;
        if (!post && !localPost) return;
        // Range gate: no grade for a system the player is far away from.
        if (fade < 0.02F && jump <= 0 && cut <= 0 && escape <= 0) return;

        screen.reset();
        float aberration = 0;
        float zoom = 0;
        float bloom = 0;
        float desat = 0;
        float vignette = 0;
        int vignetteRgb = ember;
        float contrast = 0;
        float grain = 0;
        float freeze = 0;
        float heatBoost = 0;

        float t = age - impact;  // signed: negative during the approach
        float secs = t / 20.0F;  // seconds since impact

        // Film flashes: the strongest flash wins, each adding its own bloom and lens spread.
        if (cut > 0) {
            flash(0xFFF2DC, 1.3F * cut);
            flash(glow, 0.5F * cut);
            bloom = Math.max(bloom, 0.55F * cut);
            aberration = Math.max(aberration, 0.4F * cut);
            zoom = Math.max(zoom, 0.25F * cut);
        }
        if (jump > 0) {
            flash(0xFFFFFF, 1.45F * jump);
            flash(glow, 0.55F * jump);
            bloom = Math.max(bloom, 0.6F * jump);
            aberration = Math.max(aberration, 0.2F * jump);
        }
        if (escape > 0) {
            flash(0xFFFFFF, 1.35F * escape);
            flash(GOLD, 0.6F * escape);
            bloom = Math.max(bloom, 0.65F * escape);
            aberration = Math.max(aberration, 0.48F * escape);
            zoom = Math.max(zoom, 0.36F * escape);
        }
        float launch = launchFlash(age);
        if (launch > 0) {
            frame(Math.min(1.0F, 0.85F + 0.15F * launch), 3, fx.target());
            flash(0xFFF3DC, 0.8F * launch);
            flash(glow, 0.45F * launch);
            bloom = Math.max(bloom, 0.55F * launch);
            aberration = Math.max(aberration, 0.35F * launch);
        }

        // Bloom, aberration and zoom take the larger of these and what the flashes above set; the
        // flash colour is kept. ramp eases over ages 190.8 to 527.9, and surge over 540.6 to 636.
        if (t < 0) {
            // Approach: the grade builds slowly, then surges in the last stretch before impact.
            float ramp = smooth((age - impact * 0.3F) / (impact * 0.53F));
            float surge = smooth((age - impact * 0.85F) / (impact * 0.15F));
            aberration = Math.max(aberration, (0.06F * ramp + 0.40F * surge) * fade);
            zoom = Math.max(zoom, 0.4F * surge * fade);
            bloom = Math.max(bloom, (0.12F * ramp + 0.30F * surge) * fade);  // highlights lean in
            vignette = (0.26F * ramp + 0.44F * surge) * fade;
            // The vignette turns from ember to rim colour as the surge takes hold.
            vignetteRgb = surge > 0.35F ? edge : ember;
            contrast = (0.08F * ramp + 0.26F * surge) * fade;
            grain = (0.10F * ramp + 0.26F * surge) * fade;
            heatBoost = (0.22F * ramp + 0.40F * surge) * fade;
        } else if (secs < 12.0F) {
            // Impact: the impact frames step once per 0.05 s, holding the image still at the start.
            int step = (int) (secs / 0.05F);
            if (step < 8) {
                frame(Math.max(0.55F, fade), HyperionFrames.of(fx)[step], fx.target());
                if (secs < (fx.collapse() ? 0.3F : 0.12F)) {
                    freeze = 1.0F;
                }
            }
            // Full white for the first 0.05 s, then a decay at rate 5: at 0.25 s whiteout is about
            // 0.37.
            float whiteout = secs < 0.05F ? 1.0F : (float) Math.exp(-(secs - 0.05) * 5.0);
            // A collapse whiteout can reach 1.95 against 1.3 otherwise, before any distance fade.
            flash(0xFFFFFF, (fx.collapse() ? 1.95F : 1.3F) * fade * whiteout);
            flash(glow, 0.9F * fade * (float) Math.exp(-secs / 0.55));
            flash(EMBER, 0.42F * fade * (float) Math.exp(-secs / 1.3));  // warm edge, fading fast
            // The shock zoom peaks by 0.03 s and is gone by 1.4 s.
            zoom = Math.max(zoom, window(secs, 0.00F, 0.03F, 0.35F, 1.40F) * 0.9F * fade);
            aberration = Math.max(aberration, window(secs, 0.00F, 0.05F, 0.70F, 3.0F) * fade);
            bloom = Math.max(bloom, window(secs, 0.00F, 0.05F, 4.5F, 7.0F) * 1.0F * fade);
            vignette = Math.max(vignette, 0.35F * window(secs, 0.00F, 0.05F, 4.5F, 7.0F) * fade);
            vignetteRgb = shadowHue;  // shadow-coloured vignette
            desat = Math.max(desat, 0.25F * window(secs, 0.5F, 1.5F, 5.0F, 9.0F) * fade);
            contrast = Math.max(contrast, 0.34F * window(secs, 0, 0.08F, 3.5F, 9.0F) * fade);
            grain = Math.max(grain, 0.30F * window(secs, 0, 0.08F, 2.2F, 7.5F) * fade);
            heatBoost = Math.max(heatBoost, 0.55F * window(secs, 0, 0.08F, 5.0F, 11.0F) * fade);
        }
        // Collapse: three staggered white pulses over a rising flash, then one final whiteout.
        if (fx.collapse() && t >= 175.0F) {
            float marker = (t - 175.0F) / 90.0F;
            if (marker < 1.0F) {
                for (int pulse = 0; pulse < 3; pulse++) {
                    float rip = (marker - (0.1F + 0.29F * pulse)) / 0.34F;
                    if (rip > 0 && rip < 1) flash(0xFFFFFF, 1.15F * (1 - rip) * (1 - rip) * fade);
                }
                flash(0xFFFFFF, 0.42F * marker * marker * fade);
                flash(glow, 0.24F * marker * fade);
                bloom = Math.max(bloom, 0.24F * fade);
                contrast = Math.max(contrast, 0.22F * marker * fade);
                aberration = Math.max(aberration, 0.22F * marker * fade);
                vignette = Math.max(vignette, 0.26F * marker * fade);
            }
            // blot rises between marker 0.80 and 0.92 and falls between 0.94 and 1.0, so at marker
            // 0.93 it is 1. It sits outside the marker < 1 check, but it is 0 past marker 1.
            float blot = smooth((marker - 0.80F) / 0.12F) * (1.0F - smooth((marker - 0.94F) / 0.06F));
            if (blot > 0) {
                flash(0xFFFFFF, 2.6F * blot * fade);
                flash(glow, 0.7F * blot * fade);
                bloom = Math.max(bloom, 0.90F * blot * fade);
                aberration = Math.max(aberration, 0.45F * blot * fade);
            }
        }

        // Camera shake is never used by this grade.
        screen.shake = 0;
        screen.aberration = aberration;
        screen.desaturate = desat;
        screen.zoomBlur = zoom;
        screen.bloom = bloom;
        screen.bloomRadius = bloom > 0.001F ? 2.2F : 0;
        screen.contrast = contrast;
        screen.grain = grain;
        screen.keepHot = heatBoost;
        screen.freeze = freeze;
        // Edge tint follows the chosen band colour.
        if (vignette > 0.001F) {
            screen.vignette = vignette;
            screen.vignetteR = ((vignetteRgb >> 16) & 0xFF) / 255.0F;
            screen.vignetteG = ((vignetteRgb >> 8) & 0xFF) / 255.0F;
            screen.vignetteB = (vignetteRgb & 0xFF) / 255.0F;
        }

        // Returns before the renderer is created or used when every channel, including the flash
        // and impact frame written into screen, is negligible.
        if (aberration <= 0.001F && zoom <= 0.001F && bloom <= 0.001F && vignette <= 0.001F
                && heat <= 0.0015F && screen.flash <= 0.001F && screen.impact <= 0.001F
                && grain <= 0.001F && contrast <= 0.001F) {
            return;
        }

        if (renderer == null) {
            renderer = new PostFxRenderer(COMPOSITOR);
        }
        Minecraft mc = Minecraft.getInstance();
        // Taking the game time modulo 12000 keeps the time passed to the renderer small, so adding
        // partialTick in float keeps its fraction.
        long gameTime = mc.level == null ? 0L : mc.level.getGameTime() % 12_000L;
        // The heat shimmer reads the target's position relative to the camera.
        boolean drawHeat = heat > 0.0015F;
        if (drawHeat) {
            // The offset uses HyperionGfx.camera(), not the camera passed in.
            Vec3 eye = HyperionGfx.camera().getPosition();
            heatX = (float) (fx.target().x - eye.x);
            heatY = (float) (fx.target().y - eye.y);
            heatZ = (float) (fx.target().z - eye.z);
            heatRadius = fx.radius();
            heatClock = (age - impact) / 20.0F;
            heatAmount = heat;
        }
        // The list holds HEAT only when heat is drawn; otherwise the renderer gets an empty list
        // and runs only the screen grade.
        List<PostPass> passes = new ArrayList<>(1);
        if (drawHeat) passes.add(HEAT);
        renderer.render(passes, screen, projection, view, gameTime + partialTick);
    }

    /**
     * Returns 1 with no player. Otherwise it eases from 1 at 1200 blocks of horizontal distance to
     * 0 at 3800, ignoring height; 2500 blocks gives 0.5.
     */
    private static float near(HyperionFx fx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 1.0F;
        Vec3 pos = fx.target();
        Vec3 eye = mc.player.position();
        double horizontal = Math.hypot(eye.x - pos.x, eye.z - pos.z);
        return 1.0F - smooth((horizontal - 1200.0) / 2600.0);
    }

    /** One flash, strongest wins: colours stack on the same overwhelmed sensor. */
    private static void flash(int rgb, float alpha) {
        // A tie keeps the earlier colour, so calls with equal alpha never change the flash colour.
        if (alpha <= screen.flash) return;
        screen.flash = alpha;
        screen.flashR = ((rgb >> 16) & 0xFF) / 255.0F;
        screen.flashG = ((rgb >> 8) & 0xFF) / 255.0F;
        screen.flashB = (rgb & 0xFF) / 255.0F;
    }

    /** Shows an impact frame of the given mode, centred on the target's screen position; the
     *  strongest call wins. */
    private static void frame(float impact, int mode, Vec3 target) {
        // A null screen position, as for an off-screen target, centres the frame at 0, 0.
        if (impact <= 0.001F || impact <= screen.impact) return;
        float[] pos = HyperionStarRenderer.toScreen(target);
        screen.impact = impact;
        screen.impactMode = mode;
        screen.impactX = pos == null ? 0.0F : pos[0];
        screen.impactY = pos == null ? 0.0F : pos[1];
    }

    /**
     * During film playback this rises over ticks 431 to 436 and fades by 444. Taking the smaller
     * curve gives a peak: at age 440 the value is 0.5.
     */
    private static float cutFlash(float t) {
        if (!HyperionFilm.playing()) return 0;
        final float cut = 436.0F;
        float rise = smooth((t - (cut - 5.0F)) / 5.0F);
        float fade = 1.0F - smooth((t - cut) / 8.0F);
        return Math.max(0, Math.min(rise, fade));
    }

    /**
     * Rises over ticks 186 to 192 and fades out by 214.
     */
    private static float awayFlash(float t) {
        if (!HyperionFilm.playing()) return 0;
        final float leave = 192.0F;
        float rise = smooth((t - (leave - 6.0F)) / 6.0F);
        float fade = 1.0F - smooth((t - leave) / 22.0F);
        return Math.max(0, Math.min(rise, fade));
    }

    /**
     * Non-zero only from tick 316; it fades to 0 by 324, and the range check ends it at 326.
     */
    private static float launchFlash(float t) {
        if (!HyperionFilm.playing()) return 0;
        final float launch = 316.0F;
        if (t < launch || t > launch + 10.0F) return 0;
        return 1.0F - smooth((t - launch) / 8.0F);
    }

    /**
     * Rises within the single tick before 125 and fades out by 143.
     */
    private static float jumpFlash(float t) {
        if (!HyperionFilm.playing()) return 0;
        final float depart = 125.0F;
        float rise = smooth((t - (depart - 1.0F)) / 1.0F);
        float fall = 1.0F - smooth((t - depart) / 18.0F);
        return Math.max(0, Math.min(rise, fall));
    }

    /**
     * The product of an eased rise and an eased fall. For example, window(secs, 0, 0.05, 4.5, 7)
     * is 1 at 1 s and 0.5 at 5.75 s; riseTo must differ from riseFrom, and fallTo from fallFrom.
     */
    private static float window(float t, float riseFrom, float riseTo, float fallFrom, float fallTo) {
        float rise = smooth((t - riseFrom) / (riseTo - riseFrom));
        float fall = 1.0F - smooth((t - fallFrom) / (fallTo - fallFrom));
        return rise * fall;
    }

    /**
     * Delegates, so this grade uses the same easing as HyperionVisuals.
     */
    private static float smooth(double t) {
        return HyperionVisuals.smooth(t);
    }
}
