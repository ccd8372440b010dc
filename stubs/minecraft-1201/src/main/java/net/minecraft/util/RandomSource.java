// Stand-in for Minecraft 1.20.1's RandomSource: a random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
  /** create: a new source with a random seed. */
  static RandomSource m_216327_() {
    return new Simple(new Random());
  }

  /** nextFloat, in [0, 1). */
  float m_188501_();

  /** nextLong. */
  long m_188505_();

  /** The plain java.util.Random-backed source. */
  final class Simple implements RandomSource {
    private final Random random;

    Simple(Random random) {
      this.random = random;
    }

    @Override
    public float m_188501_() {
      return random.nextFloat();
    }

    @Override
    public long m_188505_() {
      return random.nextLong();
    }
  }
}
