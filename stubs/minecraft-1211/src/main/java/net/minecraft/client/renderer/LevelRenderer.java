// Stand-in for Minecraft 1.21.1's LevelRenderer: the level passes the mod's mixins reach (sky,
// clouds, rain and snow). Each only counts that it ran; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

public class LevelRenderer {
	public int skies;
	public int clouds;
	public int weather;

	public void renderSky(Matrix4f modelView, Matrix4f projection, float partialTick,
			net.minecraft.client.Camera camera, boolean foggy, Runnable fog) {
		skies++;
	}

	public void renderClouds(PoseStack pose, Matrix4f modelView, Matrix4f projection, float partialTick,
			double camX, double camY, double camZ) {
		clouds++;
	}

	public void renderSnowAndRain(LightTexture light, float partialTick, double camX, double camY, double camZ) {
		weather++;
	}
}
