// Stand-in for Minecraft 1.21.1's TextureTarget: a RenderTarget made at a given size.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
	public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
		resize(width, height, clearError);
	}
}
