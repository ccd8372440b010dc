// Stand-in for Minecraft 1.21.1's SimpleSoundInstance: a sound with all its values given at once.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
	public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
			RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation,
			double x, double y, double z, boolean relative) {
		super(location);
		this.volume = volume;
		this.pitch = pitch;
		this.x = x;
		this.y = y;
		this.z = z;
		this.relative = relative;
	}
}
