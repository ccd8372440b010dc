// Stand-in for Minecraft 1.21.1's BlockBehaviour: a block's behaviour and its Properties builder, which keeps
// whether the block is air and whether it has collision; the rest it is given is dropped.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
	protected final Properties properties;

	protected BlockBehaviour(Properties properties) {
		this.properties = properties;
	}

	public Properties properties() {
		return properties;
	}

	public static class Properties {
		boolean hasCollision = true;
		boolean isAir;

		private Properties() {
		}

		public static Properties of() {
			return new Properties();
		}

		public Properties mapColor(MapColor color) {
			return this;
		}

		public Properties strength(float destroyTime, float explosionResistance) {
			return this;
		}

		public Properties strength(float strength) {
			return strength(strength, strength);
		}

		public Properties sound(SoundType type) {
			return this;
		}

		public Properties lightLevel(ToIntFunction<BlockState> emission) {
			return this;
		}

		public Properties requiresCorrectToolForDrops() {
			return this;
		}

		public Properties air() {
			this.isAir = true;
			this.hasCollision = false;
			return this;
		}
	}
}
