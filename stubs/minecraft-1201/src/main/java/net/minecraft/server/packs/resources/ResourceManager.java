// Stand-in for Minecraft 1.20.1's ResourceManager: the game's resources, here the assets/ files of
// every jar on the class path (the game and the mods), as the mods' resource packs are.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;


public interface ResourceManager extends ResourceProvider {
  /** The client's resources: assets/<namespace>/<path> on the class path. */
  ResourceManager CLASS_PATH = location -> {
    String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
    URL url = ResourceManager.class.getClassLoader().getResource(name);
    return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
  };
}
