// Stand-in for Minecraft 1.20.1's DamageSource: a damage type and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
  private final ResourceKey<DamageType> type;
  private final Entity causing;

  public DamageSource(ResourceKey<DamageType> type, Entity causing) {
    this.type = type;
    this.causing = causing;
  }

  public ResourceKey<DamageType> type() {
    return type;
  }

  /** is: whether this is damage of that type. */
  public boolean is(ResourceKey<DamageType> key) {
    return type == key;
  }

  @Override
  public String toString() {
    return type.location() + (causing == null ? "" : " by " + causing);
  }
}
