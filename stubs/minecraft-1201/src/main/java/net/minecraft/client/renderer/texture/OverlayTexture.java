// Stand-in for Minecraft 1.20.1's OverlayTexture: the packed overlay coordinate for "no overlay".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
  /** NO_OVERLAY: u 0, v 10 packed. */
  public static final int f_118083_ = 10 << 16;

  private OverlayTexture() {}
}
