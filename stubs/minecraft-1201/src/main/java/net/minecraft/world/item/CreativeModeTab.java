// Stand-in for Minecraft 1.20.1's CreativeModeTab: one tab of the creative inventory and what it lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;

public class CreativeModeTab {
  private final ResourceKey<CreativeModeTab> key;
  private final List<Item> items = new ArrayList<>();

  public CreativeModeTab(ResourceKey<CreativeModeTab> key) {
    this.key = key;
  }

  public ResourceKey<CreativeModeTab> key() {
    return key;
  }

  /** The items shown on the tab, in order. */
  public List<Item> items() {
    return items;
  }
}
