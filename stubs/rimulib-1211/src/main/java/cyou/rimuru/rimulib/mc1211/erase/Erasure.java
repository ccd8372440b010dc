// Stand-in for Rimulib's Erasure (1.21.1): damage dealt under an ErasePolicy, credited to the caster.
package cyou.rimuru.rimulib.mc1211.erase;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class Erasure {
	private Erasure() {
	}

	/**
	 * Erases the target: damage of the strike type as large as its health (at most the policy's limit);
	 * under a forced kill, a target that survives dies anyway. Returns whether the target is dead.
	 */
	public static boolean strike(ErasePolicy policy, ServerLevel level, LivingEntity target, ServerPlayer caster) {
		DamageSource source = level.damageSources().source(policy.strikeType(), caster);
		target.hurt(source, Math.min(policy.maxDamage(), Math.max(target.getHealth(), 1.0F)));
		if (target.isAlive() && policy.forcesKill()) {
			target.setHealth(0.0F);
			target.die(source);
		}
		return !target.isAlive();
	}

	/** Hits the victim with the hit type for the amount, at most the policy's limit. Returns whether it took it. */
	public static boolean hit(ErasePolicy policy, ServerLevel level, LivingEntity victim, ServerPlayer caster, float amount) {
		return victim.hurt(level.damageSources().source(policy.hitType(), caster), Math.min(policy.maxDamage(), amount));
	}
}
