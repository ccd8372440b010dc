// Stand-in for Minecraft 1.20.1's LivingEntity: health, effects, hurt (resistance and fire resistance
// honoured), burning and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
  private float health;
  private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
  private final List<Hurt> hurts = new ArrayList<>();
  private DamageSource killedBy;

  /** One blow taken: the source and the health it took. */
  public record Hurt(DamageSource source, float amount) {}

  public LivingEntity(Level level, UUID uuid, String name, float width, float height, float maxHealth) {
    super(level, uuid, name, width, height);
    this.health = maxHealth;
  }

  /** Every blow taken, oldest first. */
  public List<Hurt> hurts() {
    return List.copyOf(hurts);
  }

  /** What killed it, or null while alive. */
  public DamageSource killedBy() {
    return killedBy;
  }

  public boolean isDeadOrDying() {
    return health <= 0f;
  }

  @Override
  public boolean m_6084_() {
    return super.m_6084_() && !isDeadOrDying();
  }

  /**
   * hurt: takes the damage, less 20% per resistance level; fire does nothing with fire resistance.
   * False when nothing was taken.
   */
  public boolean hurt(DamageSource source, float amount) {
    if (!m_6084_()) return false;
    if (source.is(DamageTypes.ON_FIRE) && m_21023_(MobEffects.f_19607_)) return false;
    MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
    if (resistance != null) amount *= Math.max(0f, 1f - 0.2f * (resistance.getAmplifier() + 1));
    if (amount <= 0f) return false;
    float before = health;
    health = Math.max(0f, health - amount);
    hurts.add(new Hurt(source, before - health));
    if (level != null) {
      level.report.accept("hurt " + this + " by " + source + " for " + (before - health) + " (health " + health + ")");
    }
    if (health <= 0f) die(source);
    return true;
  }

  /** Dies of the source: a mob leaves the level; a player stays, dead. */
  public void die(DamageSource source) {
    health = 0f;
    killedBy = source;
    if (level != null) level.report.accept("killed " + this + " by " + source);
    if (!(this instanceof net.minecraft.world.entity.player.Player)) remove();
  }

  /** addEffect: keeps the stronger of the old and new, or the longer at equal strength. */
  public boolean m_7292_(MobEffectInstance effect) {
    MobEffectInstance old = effects.get(effect.getEffect());
    if (old != null && (old.getAmplifier() > effect.getAmplifier()
        || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
      return false;
    }
    effects.put(effect.getEffect(), effect);
    return true;
  }

  /** removeEffect. */
  public boolean m_21195_(MobEffect effect) {
    return effects.remove(effect) != null;
  }

  /** hasEffect. */
  public boolean m_21023_(MobEffect effect) {
    return effects.containsKey(effect);
  }

  public MobEffectInstance getEffect(MobEffect effect) {
    return effects.get(effect);
  }

  /** Effects run down; a burning body takes one point of fire damage a second. */
  @Override
  public void tick() {
    effects.values().removeIf(e -> !e.tick());
    if (remainingFireTicks > 0 && remainingFireTicks % 20 == 0) {
      hurt(new DamageSource(DamageTypes.ON_FIRE, null), 1f);
    }
    super.tick();
  }
}
