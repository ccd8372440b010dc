// Stand-in for Minecraft 1.20.1's SoundInstance: a sound to be played, by event location.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
  /** getLocation */
  ResourceLocation m_7904_();

  /** createUnseededRandom */
  static RandomSource m_235150_() {
    return RandomSource.m_216327_();
  }

  enum Attenuation {
    NONE,
    LINEAR
  }
}
