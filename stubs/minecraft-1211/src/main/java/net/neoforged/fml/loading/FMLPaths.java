// Stand-in for NeoForge 1.21.1's FMLPaths: the game's config directory. set() is the stand-in's own, so a
// start or a test can put the game somewhere else; the config directory defaults to ./config.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
	CONFIGDIR("config");

	private Path path;

	FMLPaths(String path) {
		this.path = Path.of(path);
	}

	public Path get() {
		return path.toAbsolutePath().normalize();
	}

	public void set(Path path) {
		this.path = path;
	}
}
