/*
 * Acts as the mixin config plugin that decides which sky mixins get added. getMixins returns the
 * three names only when applies() passes, and every other hook accepts everything or does nothing.
 * Because shouldApplyMixin always returns true, the side and version check in applies() is the
 * only gate.
 */
package dev.ss22.hyperion.mc1201.mixin;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Registers the sky mixins only on the client and only when the running
 * Minecraft version is not 1.21.
 */
public final class MixinGate implements IMixinConfigPlugin {

    /**
     * Simple class names, resolved against the mixin package of the config that loads this plugin.
     */
    private static final List<String> MIXINS = List.of(
            "HyperionSkyMixin",
            "HyperionCloudMixin",
            "HyperionWeatherMixin");

    @Override
    public void onLoad(String mixinPackage) {}

    @Override
    public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String target, String mixin) { return true; }

    @Override
    public void acceptTargets(Set<String> own, Set<String> other) {}

    @Override
    public List<String> getMixins() { return applies() ? MIXINS : List.of(); }

    @Override
    public void preApply(String target, ClassNode node,
                         String mixin, IMixinInfo info) {}

    @Override
    public void postApply(String target, ClassNode node,
                          String mixin, IMixinInfo info) {}

    private static boolean applies() {
        try {
            if (MixinEnvironment.getCurrentEnvironment().getSide()
                    != MixinEnvironment.Side.CLIENT) return false;
            // startsWith matches every 1.21 line version, such as "1.21" and "1.21.1", but not
            // "1.20.1", which passes.
            return !FMLLoader.versionInfo().mcVersion().startsWith("1.21");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
