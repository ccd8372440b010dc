// Stand-in for Minecraft 1.20.1's BufferUploader: "draws" a finished buffer with the current
// shader, which here means recording the draw with RenderSystem.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
  private BufferUploader() {}

  /** drawWithShader */
  public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    RenderSystem.draw(RenderSystem.getShader(), buffer);
  }
}
