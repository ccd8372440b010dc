// Stand-in for Rimulib's Erasure (1.20.1): deals a policy's damage. A strike deals the most a blow may,
// with the kill damage type, and under force kill finishes off whatever outlived it; a hit deals its
// amount, capped, with the hit damage type. Both are blamed on the caster, and both need their damage
// type registered.
package cyou.rimuru.rimulib.mc1201.erase;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

public final class Erasure {
  private Erasure() {}

  public static void strike(ErasePolicy policy, ServerLevel level, LivingEntity target, ServerPlayer caster) {
    DamageSource source = source(policy.kill(), caster);
    target.hurt(source, policy.maxDamage());
    if (policy.forceKill() && target.m_6084_()) target.die(source);
  }

  public static void hit(ErasePolicy policy, ServerLevel level, LivingEntity target, ServerPlayer caster, float amount) {
    target.hurt(source(policy.hit(), caster), Math.min(amount, policy.maxDamage()));
  }

  private static DamageSource source(ResourceKey<DamageType> type, ServerPlayer caster) {
    if (!Registry.of(Registries.f_268580_).containsKey(type.location())) {
      throw new IllegalStateException("Unknown damage type " + type.location());
    }
    return new DamageSource(type, caster);
  }
}
