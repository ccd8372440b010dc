// Stand-in for Minecraft 1.21.1's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	static RandomSource create() {
		return new Simple(new Random());
	}

	long nextLong();

	float nextFloat();

	/** The stand-in's one implementation, backed by java.util.Random. */
	final class Simple implements RandomSource {
		private final Random random;

		Simple(Random random) {
			this.random = random;
		}

		@Override public long nextLong() { return random.nextLong(); }
		@Override public float nextFloat() { return random.nextFloat(); }
	}
}
