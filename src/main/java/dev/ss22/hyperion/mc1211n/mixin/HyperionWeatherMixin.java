/*
 * Cancels the injected LevelRenderer method before its body runs whenever HyperionSkyProgram.space
 * for the current partial tick exceeds 0.25.
 */
package dev.ss22.hyperion.mc1211n.mixin;

import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips weather rendering while the space blend is above 0.25. */
@Mixin(LevelRenderer.class)
public abstract class HyperionWeatherMixin {

    @Inject(method = "renderSnowAndRain(Lnet/minecraft/client/renderer/LightTexture;FDDD)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void ss22$noWeatherInSpace(LightTexture texture, float partialTick,
                                       double x, double y, double z, CallbackInfo ci) {
        // The renderer's own partial tick is passed straight on, so the test uses the same
        // in-between frame time as the draw it guards.
        if (HyperionSkyProgram.space(partialTick) > 0.25f) ci.cancel();
    }
}
