// Stand-in for Rimulib's Tuning (1.21.1): a player's settings for one skill (power, damage, speed, scale),
// and per namespace the erasure limits a mod sets (forceKill, maxDamage), read live.
package cyou.rimuru.rimulib.mc1211.skill;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tuning {
	private static final Map<String, Boolean> FORCE_KILL = new ConcurrentHashMap<>();
	private static final Map<String, Float> MAX_DAMAGE = new ConcurrentHashMap<>();

	private final float power;
	private final float damage;
	private final float speed;
	private final float scale;

	public Tuning(float power, float damage, float speed) {
		this(power, damage, speed, 1.0F);
	}

	public Tuning(float power, float damage, float speed, float scale) {
		this.power = power;
		this.damage = damage;
		this.speed = speed;
		this.scale = scale;
	}

	public float power() {
		return power;
	}

	public float damage() {
		return damage;
	}

	public float speed() {
		return speed;
	}

	public float scale() {
		return scale;
	}

	/** Whether a strike in this namespace kills even what survives its damage (default false). */
	public static boolean forceKill(String namespace) {
		return FORCE_KILL.getOrDefault(namespace, false);
	}

	/** The most damage one hit in this namespace deals (default unlimited). */
	public static float maxDamage(String namespace) {
		return MAX_DAMAGE.getOrDefault(namespace, Float.POSITIVE_INFINITY);
	}

	/** Sets a namespace's limits. */
	public static void limits(String namespace, boolean forceKill, float maxDamage) {
		FORCE_KILL.put(namespace, forceKill);
		MAX_DAMAGE.put(namespace, maxDamage);
	}

	@Override
	public String toString() {
		return "Tuning[power=" + power + ", damage=" + damage + ", speed=" + speed + ", scale=" + scale + "]";
	}
}
