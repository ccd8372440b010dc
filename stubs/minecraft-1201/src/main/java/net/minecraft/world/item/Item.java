// Stand-in for Minecraft 1.20.1's Item: an item type; block items are found from their block.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
  private static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

  public Item(Properties properties) {
  }

  @Override
  public Item asItem() {
    return this;
  }

  /** The block item registered for a block, or null. */
  public static Item byBlock(Block block) {
    return BY_BLOCK.get(block);
  }

  /** Called when a block item is registered (the stand-in's own hook). */
  static void linkBlock(Block block, Item item) {
    BY_BLOCK.put(block, item);
  }

  @Override
  public String toString() {
    ResourceLocation id = Registry.of(Registries.f_256913_).getKey(this);
    return id == null ? "unregistered item" : id.toString();
  }

  /** The settings an item is built from (none are read here). */
  public static class Properties {
    public Properties() {}
  }
}
