// Stand-in for Minecraft 1.21.1's ReloadableResourceManager, the client's resources: every mod's
// assets on the class path (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
	private final ClassLoader loader = ReloadableResourceManager.class.getClassLoader();

	@Override
	public Optional<Resource> getResource(ResourceLocation location) {
		String path = "assets/" + location.getNamespace() + "/" + location.getPath();
		if (loader.getResource(path) == null) return Optional.empty();
		return Optional.of(new Resource("mod_resources", () -> {
			InputStream in = loader.getResourceAsStream(path);
			if (in == null) throw new FileNotFoundException(path);
			return in;
		}));
	}

	/** The namespaces with an assets folder in a directory on the class path. */
	@Override
	public Set<String> getNamespaces() {
		Set<String> namespaces = new TreeSet<>();
		try {
			for (URL root : Collections.list(loader.getResources("assets"))) {
				if (!"file".equals(root.getProtocol())) continue;
				try (var list = Files.list(Path.of(root.toURI()))) {
					list.forEach(dir -> namespaces.add(dir.getFileName().toString()));
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return namespaces;
	}
}
