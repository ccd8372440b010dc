// Stand-in for Rimulib's ErasePolicy (1.20.1): the damage types a strike kills and hits with, whether it
// kills outright, and the most one blow may deal.
package cyou.rimuru.rimulib.mc1201.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public record ErasePolicy(ResourceKey<DamageType> kill, ResourceKey<DamageType> hit, boolean forceKill, float maxDamage) {
  /** A policy killing with one damage type and hitting with the other; no force kill, no cap. */
  public static ErasePolicy unmake(ResourceKey<DamageType> kill, ResourceKey<DamageType> hit) {
    return new ErasePolicy(kill, hit, false, Float.MAX_VALUE);
  }

  /** The same policy with these kill settings. */
  public ErasePolicy forceKill(boolean forceKill, float maxDamage) {
    return new ErasePolicy(kill, hit, forceKill, maxDamage);
  }
}
