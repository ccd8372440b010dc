// Stand-in for Minecraft 1.21.1's CreativeModeTabs: the vanilla tabs' keys, registered with the tabs.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
	public static final ResourceKey<CreativeModeTab> NATURAL_BLOCKS = tab("natural_blocks");
	public static final ResourceKey<CreativeModeTab> COMBAT = tab("combat");

	private CreativeModeTabs() {
	}

	private static ResourceKey<CreativeModeTab> tab(String name) {
		ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
		BuiltInRegistries.CREATIVE_MODE_TAB.register(id, new CreativeModeTab());
		return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
	}

	/** Loads the class, so the vanilla tabs are registered. */
	public static void bootstrap() {
	}
}
