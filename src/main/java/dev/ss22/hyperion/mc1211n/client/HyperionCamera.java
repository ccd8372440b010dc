/*
 * Shakes the camera while a strike is on screen. The shake hook is registered once with
 * ClientHooks and calls apply each frame with the pose stack. apply takes the topmost strike,
 * skips it during filming or outside the collapse window of a filmed strike, then rotates the pose
 * by the yaw and pitch that offset returns. offset builds a magnitude from the strike clock,
 * scales it by reach, and modulates it with sines of the static frame counter plus jitter from the
 * shared seeded RANDOM.
 */
package dev.ss22.hyperion.mc1211n.client;

import com.mojang.blaze3d.vertex.PoseStack;

import cyou.rimuru.rimulib.mc1211.client.ClientHooks;

import dev.ss22.hyperion.mc1211n.client.render.HyperionGfx;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import java.util.Random;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The camera shake of an SS-22 strike: a build-up before the shot, a sharp kick that
 * decays after it, and, when the strike collapses, a burst of humps, a crest and a
 * crack. The shake is applied as a yaw/pitch rotation on the pose stack and is eased
 * by the camera's ground distance to the strike.
 */
public final class HyperionCamera
{
    /**
     * Set by the first install so the hook is never registered twice.
     */
    private static boolean installed;
    private HyperionCamera() {}

    /** Seeded source for the random jitter and the occasional extra kicks. */
    private static final Random RANDOM = new Random(220517L);

    public static void install()
    {
        if (installed) return;
        installed = true;
        ClientHooks.shake(HyperionCamera::apply);
    }

    /** Scratch quaternion the rotation is built in, reused so the shake allocates nothing. */
    private static final Quaternionf SPIN = new Quaternionf();

    /**
     * Advances only on frames that produce a shake and is never reset; it sets the phase of the
     * sines in offset.
     */
    private static float frames;

    private static void apply(PoseStack pose, float partialTicks)
    {
        // A broken camera shake must be just an absent camera shake.
        if (HyperionGuard.broken("camera")) return;
        try
        {
            HyperionFx strike = HyperionFx.top();
            if (strike == null) return;
            // No shake while a cutscene is being filmed.
            if (HyperionFilm.filming()) return;
            // A filmed strike with no cut running only shakes during its collapse window.
            final float shakeClock = strike.clock(partialTicks) - 636.0f;
            // shakeClock is ticks since the shot, the same value offset calls sinceShot; clock 850
            // gives 214, inside 175 to 265, so a filmed collapsing strike shakes, while clock 700
            // gives 64 and returns.
            if (HyperionFilm.filmed() == null && strike.isFilmed()
                    && !((strike.collapse() && shakeClock >= 175.0f && shakeClock < 265.0f)))
                return;

            final float[] off = offset(strike, partialTicks);
            // Null means the magnitude fell below 0.0008 before or after easing, so nothing is
            // rotated.
            if (off == null) return;

            // Yaw and pitch only; no roll.
            SPIN.rotationYXZ((float) Math.toRadians(off[0]), (float) Math.toRadians(off[1]), 0.0f);
            pose.mulPose(SPIN);
            // Logs only the first shake after each HyperionDiag.reset, which HyperionClient.start
            // calls for every new strike.
            HyperionDiag.once("camera", "camera shake: turning the view "
                + Math.round(off[0] * 100) / 100.0F + " yaw, " + Math.round(off[1] * 100) / 100.0F + " pitch");
        }
        catch (Throwable t)
        {
            HyperionGuard.fail("camera", "the camera shake", t);
        }
    }

    /**
     * The yaw and pitch offset of the shake, in degrees, or null once the shake is
     * too small to matter.
     */
    private static float[] offset(HyperionFx fx, float partialTicks)
    {
        // Clock is in ticks, with partialTicks interpolating between them; 636 is the shot tick
        // used throughout.
        final float clock = fx.clock(partialTicks);
        float shake;
        if (clock < 636.0f)
        {
            // Build-up before the shot: two eased ramps, the second starting a little later.
            shake = 0.10f * HyperionVisuals.smooth((clock - 606.0f) / 30.0f)
                    + 0.22f * HyperionVisuals.smooth((clock - 614.0f) / 22.0f);
        }
        else
        {
            final float sinceShot = clock - 636.0f;
            // Fast and slow decays with time constants of 11 and 38 ticks; at the shot this is
            // 1.35 + 0.52 = 1.87, and 11 ticks later about 0.50 + 0.39 = 0.89.
            shake = 1.35f * (float) Math.exp(-sinceShot / 11.0) + 0.52f * (float) Math.exp(-sinceShot / 38.0);
            // Fade the decaying kick out between 100 and 165 ticks after the shot.
            shake *= 1.0f - HyperionVisuals.smooth((sinceShot - 100.0f) / 65.0f);
            // Occasional random extra kicks after the first 40 ticks.
            if (sinceShot > 40.0f && RANDOM.nextFloat() < 0.03f)
                shake += 0.20f * (float) Math.exp(-sinceShot / 150.0);

            // Collapse window: three decaying humps, a rising crest and a short crack.
            if (fx.collapse() && sinceShot >= 175.0f && sinceShot < 265.0f)
            {
                // r runs from 0 to 1 across the 90-tick window.
                final double r = (sinceShot - 175.0) / 90.0;
                double humps = 0.0;
                for (int i = 0; i < 3; i++)
                {
                    // Hump i starts at r = 0.10, 0.39 and 0.68 and decays as (1 - de) squared over
                    // 0.34 of the window, so neighbours overlap; at r = 0.5 only hump 1 counts,
                    // with de about 0.32, adding about 0.46.
                    final double de = (r - (0.10 + 0.29 * i)) / 0.34;
                    if (de > 0.0 && de < 1.0) humps += (1.0 - de) * (1.0 - de);
                }
                // Grows linearly with r and is cut off by an ease whose argument runs from 0 at r
                // = 0.78 to 1 at r = 1.0.
                final double crest = r * (1.0 - HyperionVisuals.smooth((r - 0.78) / 0.22));
                // Opens as r goes from 0.80 to 0.92 and closes from 0.94 to 1.0.
                final double crack = HyperionVisuals.smooth((r - 0.80) / 0.12)
                        * (1.0f - HyperionVisuals.smooth((r - 0.94) / 0.06));
                shake = shake + (1.85f * (float) humps + 0.75f * (float) crest) + 2.60f * (float) crack;
            }
        }
        // Returning here leaves frames and RANDOM untouched for this frame.
        if (shake <= 0.0008f) return null;

        // Eased by ground distance to the strike, whichever way the camera faces.
        final float eased = shake * reach(fx, HyperionGfx.camera().getPosition());
        if (eased <= 0.0008f) return null;

        // Two out-of-phase sines per axis plus random jitter.
        HyperionCamera.frames += 1.0f;
        // With eased at 1 each axis swings at most 0.55 + 0.35 + 0.25 = 1.15 degrees for yaw and
        // 0.60 + 0.30 + 0.25 = 1.15 for pitch.
        final float f = HyperionCamera.frames;
        final float yaw = eased * (0.55f * (float) Math.sin(f * 0.83) + 0.35f * (float) Math.sin(f * 2.17 + 1.3)
                + 0.25f * (RANDOM.nextFloat() * 2.0f - 1.0f));
        final float pitch = eased * (0.60f * (float) Math.sin(f * 1.11 + 2.2) + 0.30f * (float) Math.sin(f * 2.71)
                + 0.25f * (RANDOM.nextFloat() * 2.0f - 1.0f));
        return new float[] {yaw, pitch};
    }

    /** 1 within 2.5 strike radii of the target, easing to 0 at 9 radii along the ground. */
    private static float reach(HyperionFx fx, Vec3 eye)
    {
        final var at = fx.target();
        // Only x and z count, so height above the target does not weaken the shake.
        final double ground = Math.hypot(eye.x - at.x, eye.z - at.z);
        // With radius 10, near is 25 and far 90, so an eye 57.5 blocks away gives an ease argument
        // of 0.5; the radius must be positive for the division to be finite.
        final double near = fx.radius() * 2.5, far = fx.radius() * 9.0;
        return 1.0f - HyperionVisuals.smooth((ground - near) / (far - near));
    }
}
