// Stand-in for Rimulib (1.21.1): the mods that registered with the library, by mod id.
package cyou.rimuru.rimulib.mc1211;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Rimulib {
	private static final Logger LOGGER = LoggerFactory.getLogger("Rimulib");
	private static final Map<String, Class<?>> MODS = new LinkedHashMap<>();

	private Rimulib() {
	}

	/** Records a mod that builds on the library; a second registration of the same id is ignored. */
	public static synchronized void register(String modId, Class<?> modClass) {
		if (MODS.putIfAbsent(modId, modClass) == null) {
			LOGGER.info("Rimulib: {} registered ({})", modId, modClass.getName());
		}
	}
}
