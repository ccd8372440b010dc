package dev.ss22.hyperion.mc1211n;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A game process with optional mods installed, for the tests of the bridges that reach them. The
 * stand-ins of those mods are kept off the tests' class path (surefire names their classes in
 * system properties), so the bridges take their fallbacks there. This loader holds the stand-ins
 * named and loads the mod's and the tests' own classes itself, so the mod's lookups, which go
 * through its own loader, find them; everything else comes from the tests' class path.
 */
public final class OptionalMods {
	private OptionalMods() {}

	/** A loader with the stand-ins whose classes the given system properties name. */
	public static ClassLoader with(String... standIns) throws Exception {
		List<URL> urls = new ArrayList<>();
		for (String standIn : standIns) urls.add(Path.of(System.getProperty(standIn)).toUri().toURL());
		urls.add(HyperionMod.class.getProtectionDomain().getCodeSource().getLocation());
		urls.add(OptionalMods.class.getProtectionDomain().getCodeSource().getLocation());
		return new URLClassLoader(urls.toArray(URL[]::new), OptionalMods.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("dev.ss22.hyperion.")) return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
	}

	/** Runs a public static method of that class as the loader has it; its failure is the caller's. */
	public static void run(ClassLoader loader, Class<?> owner, String method) throws Throwable {
		try {
			Class.forName(owner.getName(), true, loader).getMethod(method).invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
