// Stand-in for Minecraft 1.20.1's Block: a block type with its properties and one default state.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
  private final BlockState defaultState;

  public Block(BlockBehaviour.Properties properties) {
    super(properties);
    this.defaultState = new BlockState(this);
  }

  /** defaultBlockState. */
  public BlockState m_49966_() {
    return defaultState;
  }

  /** The item registered for this block, or null. */
  @Override
  public Item asItem() {
    return Item.byBlock(this);
  }

  @Override
  public String toString() {
    ResourceLocation id = Registry.of(Registries.f_256747_).getKey(this);
    if (id == null) id = Blocks.nameOf(this);
    return id == null ? "unregistered block" : id.toString();
  }
}
