// Stand-in for Minecraft 1.21.1's ResourceManager: the resource packs' files, by id. CLASS_PATH is the
// stand-in's one pack: every assets/<namespace>/<path> on the class path (the mods' jars).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
	/** The game's assets as the class path holds them. */
	ResourceManager CLASS_PATH = new ResourceManager() {
		@Override
		public Optional<Resource> getResource(ResourceLocation location) {
			String path = "assets/" + location.getNamespace() + "/" + location.getPath();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null) {
				loader = ResourceManager.class.getClassLoader();
			}
			URL url = loader.getResource(path);
			return url == null ? Optional.empty() : Optional.of(new Resource("classpath", url::openStream));
		}

		@Override
		public Set<String> getNamespaces() {
			return Set.of();
		}
	};

	Set<String> getNamespaces();

	/** A manager with no packs. */
	enum Empty implements ResourceManager {
		INSTANCE;

		@Override
		public Optional<Resource> getResource(ResourceLocation location) {
			return Optional.empty();
		}

		@Override
		public Set<String> getNamespaces() {
			return Set.of();
		}
	}
}
