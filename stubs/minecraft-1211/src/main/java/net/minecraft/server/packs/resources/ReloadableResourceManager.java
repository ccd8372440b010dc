// Stand-in for Minecraft 1.21.1's ReloadableResourceManager, the client's resources: every mod's
// assets on the class path (assets/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
	private final ClassLoader loader = ReloadableResourceManager.class.getClassLoader();

	@Override
	public Optional<Resource> getResource(ResourceLocation location) {
		String path = "assets/" + location.getNamespace() + "/" + location.getPath();
		// Duplicates on the class path resolve to the first one found, not to the top pack's copy
		// as in the game.
		if (loader.getResource(path) == null) return Optional.empty();
		return Optional.of(new Resource(() -> {
			InputStream in = loader.getResourceAsStream(path);
			if (in == null) throw new FileNotFoundException(path);
			return in;
		}));
	}
}
