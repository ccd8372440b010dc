// Stand-in for NeoForge 1.21.1's FMLLoader: the versions the game runs (Minecraft 1.21.1, NeoForge 21.1).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
	private static final VersionInfo VERSIONS = new VersionInfo("21.1.77", "1.21.1", "20240808.144430", "4.0.24");

	private FMLLoader() {
	}

	public static VersionInfo versionInfo() {
		return VERSIONS;
	}
}
