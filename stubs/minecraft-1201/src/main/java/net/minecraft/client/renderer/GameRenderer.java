// Stand-in for Minecraft 1.20.1's GameRenderer: the main camera and the far plane of a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.Options;

public class GameRenderer {
  private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.f_85815_);
  private static final ShaderInstance RENDERTYPE_EYES = new ShaderInstance("rendertype_eyes", DefaultVertexFormat.f_85812_);
  private final Options options;
  private final Camera mainCamera = new Camera();

  public GameRenderer(Options options) {
    this.options = options;
  }

  /** getPositionColorShader */
  public static ShaderInstance m_172811_() {
    return POSITION_COLOR;
  }

  /** getRendertypeEyesShader */
  public static ShaderInstance m_172904_() {
    return RENDERTYPE_EYES;
  }

  /** getMainCamera */
  public Camera m_109153_() {
    return mainCamera;
  }

  /** getDepthFar: four times the render distance in blocks. */
  public float m_172790_() {
    return options.m_193772_() * 16f * 4f;
  }
}
