// Stand-in for Minecraft 1.20.1's Registries: the keys of the registries the mod registers into or reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Registries {
  /** BLOCK. */
  public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
  /** ITEM. */
  public static final ResourceKey<Registry<Item>> f_256913_ = key("item");
  /** SOUND_EVENT. */
  public static final ResourceKey<Registry<SoundEvent>> f_256840_ = key("sound_event");
  /** DAMAGE_TYPE. */
  public static final ResourceKey<Registry<DamageType>> f_268580_ = key("damage_type");
  /** CREATIVE_MODE_TAB. */
  public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

  /** The order in which the stand-in loader fires RegisterEvent: blocks before items, as the game does. */
  public static final java.util.List<ResourceKey<? extends Registry<?>>> ORDER =
      java.util.List.of(f_256747_, f_256913_, f_256840_, f_268580_, f_279569_);

  private static <T> ResourceKey<Registry<T>> key(String name) {
    return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
  }

  private Registries() {}
}
