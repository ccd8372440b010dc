// Stand-in for Minecraft 1.21.1's MappedRegistry: a registry in insertion order that can be frozen.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
	private boolean frozen;

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	/** Adds a value; a second value under the same id, or a value under two ids, is refused as in the game. */
	public synchronized Holder<T> register(ResourceLocation id, T value) {
		if (frozen) {
			throw new IllegalStateException("Registry " + key.location() + " is already frozen (trying to add key " + id + ")");
		}
		if (value == null) {
			throw new IllegalArgumentException("Null value registered under " + id);
		}
		if (byId.containsKey(id)) {
			throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.location());
		}
		if (byValue.containsKey(value)) {
			throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
		}
		byId.put(id, value);
		byValue.put(value, id);
		return Holder.direct(value);
	}

	public void freeze() {
		frozen = true;
	}

	public T get(ResourceLocation id) {
		return byId.get(id);
	}

	public ResourceLocation getKey(T value) {
		return byValue.get(value);
	}

	public Set<ResourceLocation> keySet() {
		return java.util.Collections.unmodifiableSet(byId.keySet());
	}
}
