// Stand-in for Minecraft 1.20.1's MobEffects: the effects the mod gives or reads.
package net.minecraft.world.effect;

public final class MobEffects {
  /** DAMAGE_RESISTANCE. */
  public static final MobEffect f_19606_ = new MobEffect("resistance");
  /** FIRE_RESISTANCE. */
  public static final MobEffect f_19607_ = new MobEffect("fire_resistance");
  /** SLOW_FALLING. */
  public static final MobEffect f_19591_ = new MobEffect("slow_falling");
  /** BLINDNESS. */
  public static final MobEffect f_19610_ = new MobEffect("blindness");
  /** DARKNESS. */
  public static final MobEffect f_216964_ = new MobEffect("darkness");

  private MobEffects() {}
}
