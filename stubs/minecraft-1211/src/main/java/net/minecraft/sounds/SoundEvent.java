// Stand-in for Minecraft 1.21.1's SoundEvent: a sound id with its audible range.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
	private final ResourceLocation location;
	private final float range;
	private final boolean fixedRange;

	private SoundEvent(ResourceLocation location, float range, boolean fixedRange) {
		this.location = location;
		this.range = range;
		this.fixedRange = fixedRange;
	}

	/** A sound whose reach follows the volume it is played at. */
	public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
		return new SoundEvent(location, 16.0F, false);
	}

	public static SoundEvent createFixedRangeEvent(ResourceLocation location, float range) {
		return new SoundEvent(location, range, true);
	}

	public ResourceLocation getLocation() {
		return location;
	}

	/** How far the sound carries at this volume. */
	public float getRange(float volume) {
		return fixedRange ? range : (volume > 1.0F ? 16.0F * volume : 16.0F);
	}

	@Override
	public String toString() {
		return location.toString();
	}
}
