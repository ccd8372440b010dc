// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with its ticks left and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
  private final MobEffect effect;
  private int duration;
  private final int amplifier;
  private final boolean ambient;
  private final boolean visible;
  private final boolean showIcon;

  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    this.effect = effect;
    this.duration = duration;
    this.amplifier = amplifier;
    this.ambient = ambient;
    this.visible = visible;
    this.showIcon = showIcon;
  }

  public MobEffect getEffect() {
    return effect;
  }

  public int getDuration() {
    return duration;
  }

  public int getAmplifier() {
    return amplifier;
  }

  public boolean isVisible() {
    return visible;
  }

  /** Counts one tick down; false once it has run out. */
  public boolean tick() {
    return --duration > 0;
  }

  @Override
  public String toString() {
    return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
  }
}
