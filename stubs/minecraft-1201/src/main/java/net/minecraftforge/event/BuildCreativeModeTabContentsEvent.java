// Stand-in for Forge's BuildCreativeModeTabContentsEvent: mods list items on a creative tab.
package net.minecraftforge.event;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
  private final CreativeModeTab tab;

  public BuildCreativeModeTabContentsEvent(CreativeModeTab tab) {
    this.tab = tab;
  }

  public ResourceKey<CreativeModeTab> getTabKey() {
    return tab.key();
  }

  /** Lists the item on the tab. */
  public void accept(Supplier<? extends ItemLike> item) {
    tab.items().add(item.get().asItem());
  }
}
