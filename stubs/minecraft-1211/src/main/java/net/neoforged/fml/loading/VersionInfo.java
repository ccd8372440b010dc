// Stand-in for NeoForge 1.21.1's VersionInfo: the game's version.
package net.neoforged.fml.loading;

public record VersionInfo(String mcVersion) {
}
