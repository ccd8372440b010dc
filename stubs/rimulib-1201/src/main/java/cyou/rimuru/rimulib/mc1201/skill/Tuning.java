// Stand-in for Rimulib's Tuning (1.20.1): the knobs of one cast (power, damage, speed and reach), and
// each mod namespace's erase tuning (force kill and the damage cap), which that mod fills in.
package cyou.rimuru.rimulib.mc1201.skill;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public record Tuning(float power, float damage, float speed, float reach) {
  private static final Map<String, Erase> ERASE = new ConcurrentHashMap<>();

  private record Erase(boolean forceKill, float maxDamage) {}

  public Tuning(float power, float damage, float speed) {
    this(power, damage, speed, 1f);
  }

  /** Sets a namespace's erase tuning. */
  public static void define(String namespace, boolean forceKill, float maxDamage) {
    ERASE.put(namespace, new Erase(forceKill, maxDamage));
  }

  /** Whether a strike in this namespace kills outright; false when the namespace set nothing. */
  public static boolean forceKill(String namespace) {
    Erase e = ERASE.get(namespace);
    return e != null && e.forceKill();
  }

  /** The most one blow in this namespace may deal; unbounded when the namespace set nothing. */
  public static float maxDamage(String namespace) {
    Erase e = ERASE.get(namespace);
    return e == null ? Float.MAX_VALUE : e.maxDamage();
  }
}
