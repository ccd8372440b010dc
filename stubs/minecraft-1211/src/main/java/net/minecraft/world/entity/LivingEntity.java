// Stand-in for Minecraft 1.21.1's LivingEntity: health, damage with its resistances, status effects and death.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	private final float maxHealth;
	private float health;
	private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	protected boolean dead;
	public int deathTime;
	private DamageSource lastDamageSource;

	protected LivingEntity(Level level, float maxHealth) {
		super(level);
		this.maxHealth = maxHealth;
		this.health = maxHealth;
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = Math.max(0.0F, Math.min(maxHealth, health));
	}

	public boolean isAlive() {
		return !isRemoved() && health > 0.0F;
	}

	public boolean isDeadOrDying() {
		return health <= 0.0F;
	}

	public DamageSource getLastDamageSource() {
		return lastDamageSource;
	}

	// ---- effects ----------------------------------------------------------

	public boolean addEffect(MobEffectInstance instance) {
		MobEffectInstance old = activeEffects.get(instance.getEffect());
		if (old == null) {
			activeEffects.put(instance.getEffect(), new MobEffectInstance(instance.getEffect(), instance.getDuration(),
					instance.getAmplifier(), instance.isAmbient(), instance.isVisible(), instance.showIcon()));
			return true;
		}
		return old.update(instance);
	}

	public boolean removeEffect(Holder<MobEffect> effect) {
		return activeEffects.remove(effect) != null;
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return activeEffects.containsKey(effect);
	}

	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return activeEffects.get(effect);
	}

	// ---- damage -----------------------------------------------------------

	private static boolean fire(DamageSource source) {
		return source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA);
	}

	private static boolean bypassesResistance(DamageSource source) {
		return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
	}

	/**
	 * Takes damage: refused when invulnerable, dead, or burning under Fire Resistance; Resistance takes
	 * 20% off per level. Reaching 0 health is death.
	 */
	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Unlike the game, no armour, absorption or post-hit invulnerability ticks apply here, so
		// a second hit right after the first still lands in full.
		if (isInvulnerableTo(source) || dead || isDeadOrDying()) {
			return false;
		}
		// Only these three types count as fire here; the game's fire damage tag also covers
		// magma's hot floor, which this stub lets through.
		if (fire(source) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
			return false;
		}
		MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
		if (resistance != null && !bypassesResistance(source)) {
			amount = amount * Math.max(0, 25 - (resistance.getAmplifier() + 1) * 5) / 25.0F;
		}
		if (amount <= 0.0F) {
			return false;
		}
		lastDamageSource = source;
		setHealth(health - amount);
		level().journal().add(String.format(java.util.Locale.ROOT, "%s hurt by %s for %.1f (health %.1f)",
				getName().getString() + "#" + getId(), source.getMsgId(), amount, health));
		if (isDeadOrDying()) {
			die(source);
		}
		return true;
	}

	public void die(DamageSource source) {
		if (dead) {
			return;
		}
		// The game's death also drops the entity's loot; here it only sets the flag and records
		// the death.
		dead = true;
		level().journal().add(getName().getString() + "#" + getId() + " died (" + source.getMsgId() + ")");
	}

	/** Burning, effects running out, and the body removed 20 ticks after death. */
	@Override
	public void tick() {
		super.tick();
		activeEffects.values().removeIf(e -> !e.tick());
		if (isDeadOrDying() && ++deathTime >= 20) {
			remove(RemovalReason.KILLED);
		}
	}
}
