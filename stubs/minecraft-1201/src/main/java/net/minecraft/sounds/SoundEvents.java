// Stand-in for Minecraft 1.20.1's SoundEvents: the vanilla sounds the mod plays, by their SRG names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
  /** GENERIC_EXPLODE. */
  public static final SoundEvent f_11913_ = of("entity.generic.explode");
  /** LIGHTNING_BOLT_IMPACT. */
  public static final SoundEvent f_12089_ = of("entity.lightning_bolt.impact");
  /** LIGHTNING_BOLT_THUNDER. */
  public static final SoundEvent f_12090_ = of("entity.lightning_bolt.thunder");
  /** WARDEN_SONIC_BOOM. */
  public static final SoundEvent f_215771_ = of("entity.warden.sonic_boom");
  /** WARDEN_SONIC_CHARGE. */
  public static final SoundEvent f_215772_ = of("entity.warden.sonic_charge");
  /** WARDEN_HEARTBEAT. */
  public static final SoundEvent f_215762_ = of("entity.warden.heartbeat");
  /** RESPAWN_ANCHOR_CHARGE. */
  public static final SoundEvent f_12376_ = of("block.respawn_anchor.charge");
  /** BEACON_ACTIVATE. */
  public static final SoundEvent f_11736_ = of("block.beacon.activate");
  /** ELYTRA_FLYING. */
  public static final SoundEvent f_11886_ = of("item.elytra.flying");
  /** ENDER_DRAGON_AMBIENT. */
  public static final SoundEvent f_11890_ = of("entity.ender_dragon.ambient");
  /** ENDER_DRAGON_GROWL. */
  public static final SoundEvent f_11894_ = of("entity.ender_dragon.growl");
  /** A 1.19-era sound; the stand-in names it by its field. */
  public static final SoundEvent f_215734_ = of("standin.f_215734_");
  /** A 1.19-era sound; the stand-in names it by its field. */
  public static final SoundEvent f_215750_ = of("standin.f_215750_");

  private static SoundEvent of(String path) {
    return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
  }

  private SoundEvents() {}
}
