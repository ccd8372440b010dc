// Stand-in for Minecraft 1.20.1's AbstractTexture: a texture with an id and filter settings; the
// subclass loads it. No GL texture exists: the id is a number handed out in order.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture {
  private static final AtomicInteger IDS = new AtomicInteger(1);

  protected int id = -1;
  protected boolean blur;
  protected boolean mipmap;

  /** getId: handed out on first use. */
  public int m_117963_() {
    if (id == -1) id = IDS.getAndIncrement();
    return id;
  }

  /** setFilter */
  public void m_117960_(boolean blur, boolean mipmap) {
    this.blur = blur;
    this.mipmap = mipmap;
  }

  /** load */
  public abstract void m_6704_(ResourceManager resources) throws IOException;

  /** releaseId */
  public void m_117964_() {
    id = -1;
  }
}
