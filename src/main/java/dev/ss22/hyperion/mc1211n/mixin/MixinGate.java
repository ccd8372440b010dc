/*
 * Acts as a Mixin config plugin that decides at load time whether three mixin classes are handed
 * to Mixin at all. shouldApplyMixin always accepts, so the only filter is getMixins: it returns
 * the list on a client whose Minecraft version string starts with 1.21, and an empty list
 * otherwise. The remaining hooks do nothing.
 */
package dev.ss22.hyperion.mc1211n.mixin;

import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Turns the Mixins on for a 1.21 client and off everywhere else.
 */
public final class MixinGate implements IMixinConfigPlugin {

    /**
     * These are simple class names, taken relative to the config's mixin package. A new mixin must
     * be added here to load through this plugin.
     */
    private static final List<String> MIXINS = List.of(
            "HyperionSkyMixin", "HyperionCloudMixin", "HyperionWeatherMixin");

    @Override public void onLoad(String mixinPackage) { }
    @Override public String getRefMapperConfig() { return null; }

    @Override public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { }

    /**
     * The same immutable list is returned on every call when the gate passes.
     */
    @Override public List<String> getMixins() {
        return applies() ? MIXINS : List.of();
    }

    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) { }
    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) { }

    /**
     * Any Throwable from querying Mixin or FML counts as not applying, so a failure switches the
     * mixins off rather than aborting the load.
     */
    private static boolean applies() {
        try {
            if (MixinEnvironment.getCurrentEnvironment().getSide()
                    != MixinEnvironment.Side.CLIENT) {
                return false;
            }
            // This is a prefix test, so both 1.21 and 1.21.1 pass.
            return FMLLoader.versionInfo().mcVersion().startsWith("1.21");
        } catch (Throwable t) {
            return false;
        }
    }
}
