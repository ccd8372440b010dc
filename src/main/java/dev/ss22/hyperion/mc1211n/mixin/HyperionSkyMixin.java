/*
 * Hooks two ClientLevel methods after they have computed their value, sends the float result and
 * the Vec3 result through HyperionSky, and substitutes whatever comes back. Both hooks run at
 * RETURN, so the vanilla computation always completes first and only the final value can change.
 */
package dev.ss22.hyperion.mc1211n.mixin;

import dev.ss22.hyperion.mc1211n.client.HyperionSky;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Passes the vanilla sky darkness and cloud colour through {@link HyperionSky}
 * and replaces them when it changes them.
 */
@Mixin(ClientLevel.class)
public abstract class HyperionSkyMixin {

    @Inject(method = "getSkyDarken(F)F", at = @At("RETURN"), cancellable = true, require = 0)
    private void ss22$darkenLand(float partialTick, CallbackInfoReturnable<Float> cir) {
        float base = cir.getReturnValueF();
        float darkened = HyperionSky.skyDarken(base);
        // setReturnValue is called only when the float differs, leaving the vanilla result in
        // place otherwise.
        if (darkened != base) cir.setReturnValue(darkened);
    }

    @Inject(method = "getCloudColor(F)Lnet/minecraft/world/phys/Vec3;", at = @At("RETURN"), cancellable = true, require = 0)
    private void ss22$darkenClouds(float partialTick, CallbackInfoReturnable<Vec3> cir) {
        Vec3 base = cir.getReturnValue();
        Vec3 darkened = HyperionSky.cloudColor(base);
        // This compares references, so the result is replaced whenever HyperionSky hands back a
        // different Vec3 object, even one with equal components.
        if (darkened != base) cir.setReturnValue(darkened);
    }
}
