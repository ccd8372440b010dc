// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's registries, filled by vanilla and by RegisterEvent.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
	public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
	public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
	public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
	public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
	public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

	/** The order in which the loader fires RegisterEvent: blocks before items, as in the game. */
	public static final List<MappedRegistry<?>> REGISTRIES = List.of(BLOCK, ITEM, SOUND_EVENT, MOB_EFFECT, CREATIVE_MODE_TAB);

	static {
		net.minecraft.world.level.block.Blocks.bootstrap();
		net.minecraft.world.effect.MobEffects.bootstrap();
		net.minecraft.world.item.CreativeModeTabs.bootstrap();
	}

	private BuiltInRegistries() {
	}

	/** Loads the class, and with it the vanilla entries. */
	public static void bootstrap() {
	}
}
