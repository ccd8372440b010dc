// Stand-in for Minecraft 1.21.1's Language: the en_us strings of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The game's default Language reads only the minecraft namespace's en_us.json, but this one merges
 * every namespace on the class path. When two files share a key, the file read last wins. There is
 * no inject, so the client cannot swap in another language.
 */
public class Language {
	private static volatile Language instance;

	private final Map<String, String> table;

	private Language(Map<String, String> table) {
		this.table = table;
	}

	public static Language getInstance() {
		Language l = instance;
		if (l == null) {
			synchronized (Language.class) {
				if (instance == null) {
					instance = new Language(load());
				}
				l = instance;
			}
		}
		return l;
	}

	public String getOrDefault(String key) {
		return table.getOrDefault(key, key);
	}

	private static Map<String, String> load() {
		Map<String, String> out = new HashMap<>();
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = Language.class.getClassLoader();
			}
			Enumeration<URL> roots = loader.getResources("assets");
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("file".equals(root.getProtocol())) {
					try (Stream<Path> spaces = Files.list(Path.of(root.toURI()))) {
						for (Path ns : (Iterable<Path>) spaces::iterator) {
							Path lang = ns.resolve("lang").resolve("en_us.json");
							if (Files.isRegularFile(lang)) {
								try (InputStream in = Files.newInputStream(lang)) {
									read(in, out);
								}
							}
						}
					}
				} else if ("jar".equals(root.getProtocol())) {
					JarURLConnection c = (JarURLConnection) root.openConnection();
					c.setUseCaches(false);
					try (JarFile jar = c.getJarFile()) {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							JarEntry entry = e.nextElement();
							if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
								try (InputStream in = jar.getInputStream(entry)) {
									read(in, out);
								}
							}
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("could not read the language files", e);
		}
		return out;
	}

	private static void read(InputStream in, Map<String, String> out) throws IOException {
		JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			// Values are stored as written, whereas the game's loader rewrites %d and %f
			// placeholders to %s.
			out.put(e.getKey(), e.getValue().getAsString());
		}
	}
}
