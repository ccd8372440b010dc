/*
 * Cancels LevelRenderer.renderClouds at its head whenever HyperionSky.cover() is above 0.55, so
 * vanilla clouds are skipped for that call and drawn again once cover falls back. The first such
 * cancellation logs the cover value.
 */
package dev.ss22.hyperion.mc1211n.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.client.HyperionSky;

import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the Hyperion covers most of the sky, the vanilla clouds come down with it.
 * The injection is optional ({@code require = 0}).
 */
@Mixin(LevelRenderer.class)
public abstract class HyperionCloudMixin {

    /**
     * Static and never reset, so the log line appears at most once per class load rather than once
     * per renderer or per frame.
     */
    private static boolean announced;

    /**
     * With require = 0, a target signature that does not match leaves this injector unapplied
     * instead of failing the mixin load.
     */
    @Inject(method = "renderClouds(Lcom/mojang/blaze3d/vertex/PoseStack;Lorg/joml/Matrix4f;"
            + "Lorg/joml/Matrix4f;FDDD)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void ss22$emberSky(PoseStack stack, Matrix4f modelView, Matrix4f projection,
                               float partialTick, double camX, double camY, double camZ,
                               CallbackInfo info) {
        // The 0.55 threshold is strict, so a cover of exactly 0.55 still draws clouds.
        if (HyperionSky.cover() > 0.55f) {
            if (!announced) {
                announced = true;
                HyperionMod.LOG.info("SS-22 Hyperion took the vanilla clouds down"
                        + " (cover {}).", HyperionSky.cover());
            }
            // Cancelling at HEAD skips the entire vanilla cloud pass for this call.
            info.cancel();
        }
    }
}
