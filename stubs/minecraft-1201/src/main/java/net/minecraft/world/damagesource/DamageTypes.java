// Stand-in for Minecraft 1.20.1's DamageTypes: the vanilla damage type keys the stand-in world deals.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
  public static final ResourceKey<DamageType> ON_FIRE =
      ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", "on_fire"));

  private DamageTypes() {}
}
