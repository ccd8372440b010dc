// Stand-in for Minecraft 1.21.1's SoundInstance: one sound to play, known by its location.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
	ResourceLocation getLocation();

	static RandomSource createUnseededRandom() {
		return RandomSource.create();
	}

	enum Attenuation { NONE, LINEAR }
}
