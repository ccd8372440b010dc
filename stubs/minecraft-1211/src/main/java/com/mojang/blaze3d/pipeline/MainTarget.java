// Stand-in for Minecraft 1.21.1's MainTarget: the window's own buffer.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
	public MainTarget(int width, int height) {
		resize(width, height, false);
	}
}
