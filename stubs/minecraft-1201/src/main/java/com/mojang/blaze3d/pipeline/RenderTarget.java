// Stand-in for Minecraft 1.20.1's RenderTarget: an off-screen frame buffer's settings (size,
// filter, clear colour, colour texture id) and which target is bound for writing. No pixels exist.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RenderTarget {
  private static final AtomicInteger IDS = new AtomicInteger(1000);

  protected int width;
  protected int height;
  private final int colorTexture = IDS.getAndIncrement();
  private int filterMode = 9728;
  private final float[] clearColor = {1f, 1f, 1f, 0f};
  private int clears;
  private int binds;

  /** setFilterMode */
  public void m_83936_(int mode) {
    filterMode = mode;
  }

  /** setClearColor */
  public void m_83931_(float r, float g, float b, float a) {
    clearColor[0] = r;
    clearColor[1] = g;
    clearColor[2] = b;
    clearColor[3] = a;
  }

  /** clear */
  public void m_83954_(boolean onOsx) {
    clears++;
  }

  /** bindWrite */
  public void m_83947_(boolean setViewport) {
    binds++;
  }

  /** getColorTextureId */
  public int m_83975_() {
    return colorTexture;
  }

  @Override
  public String toString() {
    return "target " + width + "x" + height + " filter " + filterMode + " cleared " + clears + " bound " + binds;
  }
}
