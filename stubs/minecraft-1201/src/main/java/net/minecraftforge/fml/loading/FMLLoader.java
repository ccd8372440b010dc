// Stand-in for Forge's FMLLoader: the versions the game runs.
package net.minecraftforge.fml.loading;

public class FMLLoader {
  private static final VersionInfo VERSION = new VersionInfo("1.20.1", "47.3.0");

  public static VersionInfo versionInfo() {
    return VERSION;
  }

  public record VersionInfo(String mcVersion, String forgeVersion) {}

  private FMLLoader() {}
}
