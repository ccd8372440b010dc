// Stand-in for Minecraft 1.21.1's SoundInstance: one sound to play, where and how loud.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
	ResourceLocation getLocation();

	SoundSource getSource();

	float getVolume();

	float getPitch();

	double getX();

	double getY();

	double getZ();

	boolean isRelative();

	boolean isLooping();

	int getDelay();

	Attenuation getAttenuation();

	static RandomSource createUnseededRandom() {
		return RandomSource.create();
	}

	enum Attenuation { NONE, LINEAR }
}
