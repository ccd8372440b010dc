// Stand-in for Minecraft 1.20.1's SimpleSoundInstance: a sound event played once at a place (or
// relative to the listener) with volume, pitch and attenuation.
package net.minecraft.client.resources.sounds;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
  private final ResourceLocation location;
  private final SoundSource source;
  private final float volume;
  private final float pitch;
  private final boolean looping;
  private final int delay;
  private final SoundInstance.Attenuation attenuation;
  private final double x;
  private final double y;
  private final double z;
  private final boolean relative;

  /**
   * The random argument is dropped in this stub; in Minecraft the sound instance keeps it to pick
   * one of the event's sound variants when the sound is resolved.
   */
  public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
      RandomSource random, boolean looping, int delay, SoundInstance.Attenuation attenuation,
      double x, double y, double z, boolean relative) {
    this.location = location;
    this.source = source;
    this.volume = volume;
    this.pitch = pitch;
    this.looping = looping;
    this.delay = delay;
    this.attenuation = attenuation;
    this.x = x;
    this.y = y;
    this.z = z;
    this.relative = relative;
  }

  @Override
  public ResourceLocation m_7904_() {
    return location;
  }

  @Override
  public String toString() {
    return String.format(Locale.ROOT, "%s (%s, volume %.2f, pitch %.2f%s%s, %s)", location,
        source.name().toLowerCase(Locale.ROOT), volume, pitch, looping ? ", looping" : "",
        delay > 0 ? ", delay " + delay : "",
        relative ? "relative" : String.format(Locale.ROOT, "at %.1f %.1f %.1f %s", x, y, z,
            attenuation.name().toLowerCase(Locale.ROOT)));
  }
}
