// Stand-in for Rimulib's ErasePolicy (1.21.1): the damage types an erasure uses (one for a strike, one for a
// hit), whether a strike kills what survives its damage, and the most damage one blow deals.
package cyou.rimuru.rimulib.mc1211.erase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public final class ErasePolicy {
	private final ResourceKey<DamageType> strikeType;
	private final ResourceKey<DamageType> hitType;
	private final boolean forceKill;
	private final float maxDamage;

	private ErasePolicy(ResourceKey<DamageType> strikeType, ResourceKey<DamageType> hitType, boolean forceKill, float maxDamage) {
		this.strikeType = strikeType;
		this.hitType = hitType;
		this.forceKill = forceKill;
		this.maxDamage = maxDamage;
	}

	/** Strikes with the first type, hits with the second; no forced kill, no damage limit. */
	public static ErasePolicy unmake(ResourceKey<DamageType> strikeType, ResourceKey<DamageType> hitType) {
		return new ErasePolicy(strikeType, hitType, false, Float.POSITIVE_INFINITY);
	}

	public ErasePolicy forceKill(boolean forceKill, float maxDamage) {
		return new ErasePolicy(strikeType, hitType, forceKill, maxDamage);
	}

	public ResourceKey<DamageType> strikeType() {
		return strikeType;
	}

	public ResourceKey<DamageType> hitType() {
		return hitType;
	}

	public boolean forcesKill() {
		return forceKill;
	}

	public float maxDamage() {
		return maxDamage;
	}
}
