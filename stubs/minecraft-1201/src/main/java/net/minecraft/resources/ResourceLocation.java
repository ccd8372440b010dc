// Stand-in for Minecraft 1.20.1's ResourceLocation: a namespaced id such as "minecraft:stone".
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
  private final String namespace;
  private final String path;

  public ResourceLocation(String namespace, String path) {
    // An empty namespace or path is refused, and the error is IllegalArgumentException; Minecraft
    // accepts an empty path and throws ResourceLocationException.
    if (!valid(namespace, "[a-z0-9_.-]+") || !valid(path, "[a-z0-9_./-]+")) {
      throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
    }
    this.namespace = namespace;
    this.path = path;
  }

  /** "ns:path", or "path" in the minecraft namespace. */
  public ResourceLocation(String id) {
    this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')),
        id.indexOf(':') < 0 ? id : id.substring(id.indexOf(':') + 1));
  }

  private static boolean valid(String s, String pattern) {
    return s != null && !s.isEmpty() && s.matches(pattern);
  }

  /** getPath. */
  public String m_135815_() {
    return path;
  }

  /** getNamespace. */
  public String m_135827_() {
    return namespace;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
  }

  @Override
  public int hashCode() {
    return namespace.hashCode() * 31 + path.hashCode();
  }

  @Override
  public int compareTo(ResourceLocation o) {
    int c = path.compareTo(o.path);
    return c != 0 ? c : namespace.compareTo(o.namespace);
  }

  @Override
  public String toString() {
    return namespace + ":" + path;
  }
}
