// Stand-in for NeoForge 1.21.1's FMLLoader: the version the game runs (Minecraft 1.21.1).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
	private static final VersionInfo VERSIONS = new VersionInfo("1.21.1");

	private FMLLoader() {
	}

	public static VersionInfo versionInfo() {
		return VERSIONS;
	}
}
