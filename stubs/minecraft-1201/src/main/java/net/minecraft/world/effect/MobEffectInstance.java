// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with its ticks left and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
  private final MobEffect effect;
  private int duration;
  private final int amplifier;

  /** The flags (ambient, visible, showIcon) only change how the game shows the effect; none is kept. */
  public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
    this.effect = effect;
    this.duration = duration;
    this.amplifier = amplifier;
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

  /** Counts one tick down; false once it has run out. */
  public boolean tick() {
    return --duration > 0;
  }

  @Override
  public String toString() {
    return effect + " x" + (amplifier + 1) + ", " + duration + " ticks";
  }
}
