// Stand-in for Minecraft 1.20.1's Blocks: the vanilla blocks the mod and the stand-in world use.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
  private static final Map<Block, ResourceLocation> NAMES = new IdentityHashMap<>();

  /** AIR. */
  public static final Block f_50016_ = make("air", p -> { p.air = true; p.noCollision = true; });
  /** STONE. */
  public static final Block f_50069_ = make("stone", p -> p.m_60913_(1.5f, 6f));
  /** GRASS_BLOCK. */
  public static final Block f_50440_ = make("grass_block", p -> p.m_60913_(0.6f, 0.6f));
  /** DIRT. */
  public static final Block f_50493_ = make("dirt", p -> p.m_60913_(0.5f, 0.5f));
  /** BEDROCK. */
  public static final Block f_50752_ = make("bedrock", p -> p.m_60913_(-1f, 3600000f));
  /** GLOWSTONE. */
  public static final Block f_50141_ = make("glowstone", p -> p.m_60953_(s -> 15));
  /** MAGMA_BLOCK. */
  public static final Block f_50450_ = make("magma_block", p -> p.m_60953_(s -> 3));
  /** BLACKSTONE. */
  public static final Block f_50730_ = make("blackstone", p -> p.m_60913_(1.5f, 6f));
  /** NETHERRACK. */
  public static final Block f_50134_ = make("netherrack", p -> p.m_60913_(0.4f, 0.4f));

  /**
   * The game registers each block in the block registry and gives most a map colour; this stub
   * only records its vanilla id and leaves every colour NONE.
   */
  private static Block make(String name, java.util.function.Consumer<BlockBehaviour.Properties> setup) {
    BlockBehaviour.Properties p = BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.NONE);
    setup.accept(p);
    Block block = new Block(p);
    NAMES.put(block, new ResourceLocation("minecraft", name));
    return block;
  }

  /** The vanilla id of one of these blocks, or null. */
  static ResourceLocation nameOf(Block block) {
    return NAMES.get(block);
  }

  private Blocks() {}
}
