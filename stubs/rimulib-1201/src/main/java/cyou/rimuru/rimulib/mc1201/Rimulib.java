// Stand-in for Rimulib (1.20.1): the library's entry point, where a mod that builds on it signs in.
package cyou.rimuru.rimulib.mc1201;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Rimulib {
  private static final Map<String, Class<?>> MODS = new LinkedHashMap<>();

  private Rimulib() {}

  /** Records a mod that uses the library (its id and main class). */
  public static synchronized void register(String modId, Class<?> modClass) {
    MODS.put(modId, modClass);
  }

  /** The mods that signed in, by id. */
  public static synchronized Map<String, Class<?>> registered() {
    return Map.copyOf(MODS);
  }
}
