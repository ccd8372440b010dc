/*
 * Defines five stellar core blocks, one per spectral class, created lazily on first request and
 * shared through CORES. register() hooks two listeners: one adds the cores to the natural blocks
 * tab, the other registers each block, and a BlockItem for it, under its NAMES entry. classOf()
 * maps a star radius onto an index through fixed ceilings, and core() uses that index to look up
 * the built block.
 */
package dev.ss22.hyperion.mc1201;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The stellar core blocks, one per spectral class from M to O.
 */
public final class HyperionBlocks {
  /** Registry names from coolest to hottest. Indexes 1:1 with the spectral classes and {@link #CORES}. */
  public static final String[] NAMES = {
    "stellar_core_m", "stellar_core_k", "stellar_core_g", "stellar_core_a", "stellar_core_o"
  };
  /** Radius ceilings of the M, K, G and A classes; anything at or past the last is O. */
  private static final double[] CLASS_RADIUS = {32.0, 56.0, 190.0, 400.0};

  /** Radius from which a star counts as O class. */
  public static final double O_CLASS_RADIUS = CLASS_RADIUS[CLASS_RADIUS.length - 1];

  /** Light level per class. */
  private static final int[] LIGHT = {9, 11, 13, 14, 15};

  /** Map colour per class, coolest to hottest. */
  private static final MapColor[] INK = {
    MapColor.f_283913_, MapColor.f_283750_, MapColor.f_283832_, MapColor.f_283772_, MapColor.f_283743_
  };

  /** The blocks, indexed like {@link #NAMES}; each is built on first use. */
  public static final Block[] CORES = new Block[5];

  /**
   * Each block takes its map colour and its fixed light level from the same index, e.g. index 2
   * uses light 13.
   */
  private static Block make(int i) {
    return new Block(BlockBehaviour.Properties.m_284310_().m_284180_(INK[i])
        .m_60913_(3.0f, 9.0f).m_60918_(SoundType.f_154654_)
        .m_60953_(state -> LIGHT[i]).m_60999_());
  }

  /** Builds the block on first use and returns it. */
  private static Block built(int i) {
    // Not synchronised; the first caller stores the block and later callers get that same
    // instance, so tab listing and registration share one object.
    Block made = CORES[i];
    if (made == null) CORES[i] = made = make(i);
    return made;
  }

  /** The creative tab the cores are listed on. */
  private static final ResourceKey<CreativeModeTab>
      NATURAL_PAGE = ResourceKey.m_135785_(
          Registries.f_279569_, new ResourceLocation("natural_blocks"));

  /** Lists the cores on {@link #NATURAL_PAGE} and registers the blocks and their items. */
  static void register(IEventBus bus) {
    bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
      if (!e.getTabKey().equals(NATURAL_PAGE)) return;
      // Each entry is a supplier, so building the tab can be what constructs a block that does not
      // exist yet.
      for (int i = 0; i < CORES.length; i++) { final int id = i; e.accept(() -> built(id)); }
    });

    bus.addListener((RegisterEvent e) -> {
      if (e.getRegistryKey().equals(Registries.f_256747_)) {
        for (int i = 0; i < CORES.length; i++) {
          final int id = i;
          // Block and item suppliers both go through built(), so the item wraps the very block
          // that was registered, whichever event comes first.
          e.register(Registries.f_256747_, HyperionMod.id(NAMES[id]),
              () -> built(id));
        }
      } else if (e.getRegistryKey().equals(Registries.f_256913_)) {
        for (int i = 0; i < CORES.length; i++) {
          final int id = i;
          e.register(Registries.f_256913_, HyperionMod.id(NAMES[id]),
              () -> new BlockItem(built(id), new Item.Properties()));
        }
      }
    });
  }

  /** Class index for a star of this radius. */
  public static int classOf(double radius) {
    // Counts the ceilings the radius reaches: 20 gives 0 (M), 56 gives 2 (G) because a radius
    // equal to a ceiling passes it, and 400 or more gives 4 (O).
    int i = 0;
    while (i < CLASS_RADIUS.length && radius >= CLASS_RADIUS[i]) i++;
    return i;
  }

  /** The core block for a star of this radius. */
  public static Block core(double radius) {
    // Reads CORES directly, so it returns null for a class whose block built() has not yet
    // created.
    return CORES[classOf(radius)];
  }

  /**
   * Calling it runs this class's static initialisation if that has not happened yet.
   */
  public static void bootstrap() {}

  private HyperionBlocks() {}
}
