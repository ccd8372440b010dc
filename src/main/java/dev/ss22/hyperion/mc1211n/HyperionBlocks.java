/*
 * Defines five light-emitting core blocks, one per class index 0..4, each with its own map colour
 * and light level. register attaches two listeners to the given bus: one adds the cores to the
 * natural blocks creative tab, and the other registers the blocks and their block items. CORES
 * entries stay null until one of those events calls built(). classOf maps a radius to a core index
 * through four thresholds.
 */
package dev.ss22.hyperion.mc1211n;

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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HyperionBlocks {

    public static final String[] NAMES = {
            "stellar_core_m", "stellar_core_k", "stellar_core_g", "stellar_core_a", "stellar_core_o"
    };

    /**
     * These are four ascending thresholds that split radii into five indices matching NAMES and
     * CORES.
     */
    private static final double[] CLASS_RADIUS = { 32.0, 56.0, 190.0, 400.0 };

    /**
     * This is the smallest radius that classOf maps to the last index, 4.
     */
    public static final double O_CLASS_RADIUS = CLASS_RADIUS[3];

    private static final int[] LIGHT = { 9, 11, 13, 14, 15 };

    private static final MapColor[] INK = {
            MapColor.COLOR_RED, MapColor.COLOR_ORANGE, MapColor.COLOR_YELLOW,
            MapColor.COLOR_CYAN, MapColor.COLOR_BLUE
    };

    public static final Block[] CORES = new Block[5];

    private static final ResourceKey<CreativeModeTab> NATURAL_PAGE = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("natural_blocks"));

    private HyperionBlocks() { }

    private static Block make(int i) {
        return new Block(BlockBehaviour.Properties.of()
                .mapColor(INK[i])
                .strength(3.0f, 9.0f)
                .sound(SoundType.AMETHYST)
                .lightLevel(state -> LIGHT[i])
                .requiresCorrectToolForDrops());
    }

    /**
     * Creates and caches the block on first use, so the block registration, the item's BlockItem
     * and the tab all share one instance.
     */
    private static Block built(int i) {
        Block made = CORES[i];
        if (made == null) CORES[i] = made = make(i);
        return made;
    }

    static void register(IEventBus bus) {
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            if (!event.getTabKey().equals(NATURAL_PAGE)) return;
            for (int i = 0; i < CORES.length; i++) event.accept(built(i));
        });
        bus.addListener((RegisterEvent event) -> {
            if (event.getRegistryKey().equals(Registries.BLOCK)) {
                for (int i = 0; i < CORES.length; i++) {
                    final int slot = i;
                    event.register(Registries.BLOCK, HyperionMod.id(NAMES[i]), () -> built(slot));
                }
            } else if (event.getRegistryKey().equals(Registries.ITEM)) {
                for (int i = 0; i < CORES.length; i++) {
                    final int slot = i;
                    event.register(Registries.ITEM, HyperionMod.id(NAMES[i]),
                            () -> new BlockItem(built(slot), new Item.Properties()));
                }
            }
        });
    }

    /**
     * Counts the thresholds the radius reaches. For example, 56 passes 32 and 56 but not 190, so
     * it gives 2; anything below 32, or NaN, gives 0; 400 and above gives 4.
     */
    public static int classOf(double radius) {
        int index = 0;
        while (index < CLASS_RADIUS.length && radius >= CLASS_RADIUS[index]) index++;
        return index;
    }

    /**
     * This returns null for a class whose block has not yet been built.
     */
    public static Block core(double radius) { return CORES[classOf(radius)]; }

    public static void bootstrap() { }
}
