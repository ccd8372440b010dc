// Stand-in for Minecraft 1.20.1's LevelRenderer: the level's clouds and weather passes, which the
// stand-in game calls every frame (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

public class LevelRenderer {
  /** renderClouds */
  public void m_253054_(PoseStack pose, Matrix4f projection, float partialTick, double x, double y, double z) {}

  /** renderSnowAndRain */
  public void m_109703_(LightTexture light, float partialTick, double x, double y, double z) {}
}
