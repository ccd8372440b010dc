// Stand-in for Minecraft 1.21.1's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	static RandomSource create() {
		return new Simple(new Random());
	}

	static RandomSource create(long seed) {
		return new Simple(new Random(seed));
	}

	long nextLong();

	int nextInt();

	int nextInt(int bound);

	float nextFloat();

	boolean nextBoolean();

	/** The stand-in's one implementation, backed by java.util.Random. */
	final class Simple implements RandomSource {
		private final Random random;

		Simple(Random random) {
			this.random = random;
		}

		@Override public long nextLong() { return random.nextLong(); }
		@Override public int nextInt() { return random.nextInt(); }
		@Override public int nextInt(int bound) { return random.nextInt(bound); }
		@Override public float nextFloat() { return random.nextFloat(); }
		@Override public boolean nextBoolean() { return random.nextBoolean(); }
	}
}
