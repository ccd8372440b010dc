/*
 * Cancels the injected LevelRenderer method at its head whenever HyperionSky.cover() reports more
 * than 0.55, so none of that method's body runs for the call.
 */
package dev.ss22.hyperion.mc1201.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ss22.hyperion.mc1201.client.HyperionSky;

import net.minecraft.client.renderer.LevelRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips cloud rendering while the sky cover is above 0.55.
 */
@Mixin(LevelRenderer.class)
public abstract class HyperionCloudMixin {

    /**
     * require = 0 lets loading go on if the target is not found; the injection is then simply
     * absent and clouds draw normally.
     */
    @Inject(method = "m_253054_", at = @At("HEAD"), cancellable = true, require = 0)
    private void ss22$emberSky(PoseStack stack, Matrix4f projection, float partialTick, double x, double y, double z, CallbackInfo ci) {
        if (HyperionSky.cover() > 0.55f) ci.cancel();
    }
}
