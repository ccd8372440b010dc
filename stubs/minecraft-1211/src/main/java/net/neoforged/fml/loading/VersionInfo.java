// Stand-in for NeoForge 1.21.1's VersionInfo: the loader's and the game's versions.
package net.neoforged.fml.loading;

public record VersionInfo(String neoForgeVersion, String mcVersion, String mcpVersion, String fmlVersion) {
}
