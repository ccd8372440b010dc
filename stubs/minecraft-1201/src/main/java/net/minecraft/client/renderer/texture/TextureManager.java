// Stand-in for Minecraft 1.20.1's TextureManager: textures by location, loaded from the resources
// on first use (a missing file logs and gives the missing-texture placeholder, as the game does),
// or registered by the caller (loaded at registration; a replaced texture releases its id).
package net.minecraft.client.renderer.texture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
  private static final Logger LOG = LoggerFactory.getLogger("TextureManager");

  private final ResourceManager resources;
  private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
  private final AbstractTexture missing = new FileTexture(null);

  public TextureManager(ResourceManager resources) {
    this.resources = resources;
  }

  /** getTexture */
  public AbstractTexture m_118506_(ResourceLocation location) {
    AbstractTexture texture = byPath.get(location);
    if (texture == null) {
      texture = new FileTexture(location);
      m_118495_(location, texture);
      texture = byPath.get(location);
    }
    return texture;
  }

  /** register */
  public void m_118495_(ResourceLocation location, AbstractTexture texture) {
    try {
      texture.m_6704_(resources);
    } catch (IOException failed) {
      LOG.warn("Failed to load texture: {}", location, failed);
      texture = missing;
    }
    AbstractTexture old = byPath.put(location, texture);
    if (old != null && old != texture && old != missing) old.m_117964_();
  }

  /** A texture read from a PNG file of the resources (only checked to be a PNG). */
  private static final class FileTexture extends AbstractTexture {
    private final ResourceLocation location;

    FileTexture(ResourceLocation location) {
      this.location = location;
    }

    @Override
    public void m_6704_(ResourceManager resources) throws IOException {
      if (location == null) return;
      try (InputStream in = resources.m_213713_(location)
          .orElseThrow(() -> new FileNotFoundException(location.toString())).m_215507_()) {
        byte[] head = in.readNBytes(8);
        if (head.length < 8 || head[1] != 'P' || head[2] != 'N' || head[3] != 'G') {
          throw new IOException("Not a PNG file: " + location);
        }
      }
    }
  }
}
