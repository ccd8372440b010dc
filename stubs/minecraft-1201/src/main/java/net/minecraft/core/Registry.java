// Stand-in for Minecraft 1.20.1's Registry: the registered objects of one kind, by id, in order.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
  private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();

  private final ResourceKey<? extends Registry<T>> key;
  private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
  private final Map<T, ResourceLocation> ids = new java.util.IdentityHashMap<>();

  private Registry(ResourceKey<? extends Registry<T>> key) {
    this.key = key;
  }

  /** The registry of this key (the stand-in keeps one per key). */
  @SuppressWarnings("unchecked")
  public static <T> Registry<T> of(ResourceKey<? extends Registry<T>> key) {
    return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
  }

  public ResourceKey<? extends Registry<T>> key() {
    return key;
  }

  /** Adds an entry; a second entry under one id is refused, as the game does. */
  public synchronized T register(ResourceLocation id, T value) {
    if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
    entries.put(id, value);
    ids.put(value, id);
    return value;
  }

  public synchronized T get(ResourceLocation id) {
    return entries.get(id);
  }

  public synchronized ResourceLocation getKey(T value) {
    return ids.get(value);
  }

  public synchronized boolean containsKey(ResourceLocation id) {
    return entries.containsKey(id);
  }

  public synchronized Map<ResourceLocation, T> entries() {
    return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  /** Empties every registry (for a fresh load in the same JVM). */
  public static void resetAll() {
    for (Registry<?> r : ALL.values()) {
      synchronized (r) {
        r.entries.clear();
        r.ids.clear();
      }
    }
  }
}
