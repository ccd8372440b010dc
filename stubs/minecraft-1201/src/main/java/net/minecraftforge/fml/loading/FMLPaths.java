// Stand-in for Forge's FMLPaths: the game and config directories; the config directory may be moved
// (the stand-in's own set), and is ./config by default.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
  GAMEDIR(Paths.get(".")),
  CONFIGDIR(Paths.get("config"));

  private Path path;

  FMLPaths(Path path) {
    this.path = path;
  }

  public Path get() {
    return path;
  }

  public void set(Path path) {
    this.path = path;
  }
}
