// Stand-in for Minecraft 1.20.1's Language: the en_us strings of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Language {
  private static volatile Map<String, String> table;

  private Language() {}

  /** The English text for a key, or null when no lang file has it. */
  public static String get(String key) {
    // This stub is static and gives null for a missing key; Minecraft reads through
    // Language.getInstance(), whose getOrDefault gives back the key itself.
    return table().get(key);
  }

  private static Map<String, String> table() {
    Map<String, String> t = table;
    if (t == null) {
      synchronized (Language.class) {
        if (table == null) table = load();
        t = table;
      }
    }
    return t;
  }

  /** Reads every assets/<namespace>/lang/en_us.json found under the class path's "assets" roots. */
  private static Map<String, String> load() {
    Map<String, String> out = new HashMap<>();
    try {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null) loader = Language.class.getClassLoader();
      // Only the class path is read, with no resource packs, so a pack's lang file does not change
      // the text as it would in Minecraft.
      Enumeration<URL> roots = loader.getResources("assets");
      while (roots.hasMoreElements()) {
        URL root = roots.nextElement();
        if ("file".equals(root.getProtocol())) {
          Path dir = Paths.get(root.toURI());
          try (Stream<Path> spaces = Files.list(dir)) {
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
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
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
    } catch (IOException | java.net.URISyntaxException e) {
      throw new IllegalStateException("could not read the language files", e);
    }
    return out;
  }

  private static void read(InputStream in, Map<String, String> out) throws IOException {
    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    for (Map.Entry<String, JsonElement> e : json.entrySet()) out.put(e.getKey(), e.getValue().getAsString());
  }
}
