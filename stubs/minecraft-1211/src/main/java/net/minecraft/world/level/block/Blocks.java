// Stand-in for Minecraft 1.21.1's Blocks: the vanilla blocks the mod and the stand-in level use.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
	public static final Block AIR = register("air", new Block(Properties.of().air()));
	/**
	 * The game builds grass and magma as their own Block subclasses; here each is a plain Block.
	 */
	public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().mapColor(MapColor.GRASS).strength(0.6F).sound(SoundType.GRASS)));
	public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT).strength(0.5F).sound(SoundType.GRAVEL)));
	public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE).strength(-1.0F, 3600000.0F)));
	public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().mapColor(MapColor.SAND).strength(0.3F).sound(SoundType.GLASS).lightLevel(s -> 15)));
	public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.5F).lightLevel(s -> 3)));
	/**
	 * The game's blackstone also requires the right tool for drops.
	 */
	public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK).strength(1.5F, 6.0F)));
	public static final Block NETHERRACK = register("netherrack", new Block(Properties.of().mapColor(MapColor.NETHER).strength(0.4F).sound(SoundType.NETHERRACK)));

	private Blocks() {
	}

	private static Block register(String name, Block block) {
		BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
		return block;
	}

	/** Loads the class, so the vanilla blocks are registered. */
	public static void bootstrap() {
	}
}
