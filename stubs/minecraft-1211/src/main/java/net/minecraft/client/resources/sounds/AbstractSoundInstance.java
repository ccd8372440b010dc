// Stand-in for Minecraft 1.21.1's AbstractSoundInstance: a sound instance holding its values.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation location;
	protected final SoundSource source;
	protected final RandomSource random;
	protected float volume = 1.0f;
	protected float pitch = 1.0f;
	protected double x;
	protected double y;
	protected double z;
	protected boolean looping;
	protected int delay;
	protected Attenuation attenuation = Attenuation.LINEAR;
	protected boolean relative;

	protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
		this.location = location;
		this.source = source;
		this.random = random;
	}

	@Override public ResourceLocation getLocation() { return location; }

	@Override public SoundSource getSource() { return source; }

	@Override public float getVolume() { return volume; }

	@Override public float getPitch() { return pitch; }

	@Override public double getX() { return x; }

	@Override public double getY() { return y; }

	@Override public double getZ() { return z; }

	@Override public boolean isRelative() { return relative; }

	@Override public boolean isLooping() { return looping; }

	@Override public int getDelay() { return delay; }

	@Override public Attenuation getAttenuation() { return attenuation; }

	@Override
	public String toString() {
		return location + (relative ? " (everywhere)" : String.format(java.util.Locale.ROOT, " at %.0f %.0f %.0f", x, y, z))
				+ String.format(java.util.Locale.ROOT, " volume %.2f pitch %.2f", volume, pitch);
	}
}
