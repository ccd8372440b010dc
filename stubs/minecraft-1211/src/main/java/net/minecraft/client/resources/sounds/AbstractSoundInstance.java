// Stand-in for Minecraft 1.21.1's AbstractSoundInstance: a sound instance holding where and how loud it
// plays, which its toString tells.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation location;
	protected float volume = 1.0f;
	protected float pitch = 1.0f;
	protected double x;
	protected double y;
	protected double z;
	protected boolean relative;

	protected AbstractSoundInstance(ResourceLocation location) {
		this.location = location;
	}

	@Override public ResourceLocation getLocation() { return location; }

	@Override
	public String toString() {
		return location + (relative ? " (everywhere)" : String.format(java.util.Locale.ROOT, " at %.0f %.0f %.0f", x, y, z))
				+ String.format(java.util.Locale.ROOT, " volume %.2f pitch %.2f", volume, pitch);
	}
}
