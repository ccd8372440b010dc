// Stand-in for Minecraft 1.21.1's RenderTarget: an off-screen buffer with its clear colour and texture
// id; binding records which target is being drawn into. Nothing is drawn.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class RenderTarget {
	private static final AtomicInteger IDS = new AtomicInteger(1);
	/** The target bound for writing, if any. */
	public static RenderTarget bound;

	protected int colorTextureId = -1;
	private final float[] clearColor = {1, 1, 1, 0};

	public void resize(int width, int height, boolean clearError) {
		destroyBuffers();
		colorTextureId = IDS.getAndIncrement();
	}

	public void destroyBuffers() {
		if (bound == this) bound = null;
		colorTextureId = -1;
	}

	public void setFilterMode(int mode) {}

	public void setClearColor(float r, float g, float b, float a) {
		clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a;
	}

	public void clear(boolean clearError) {
	}

	public void bindWrite(boolean viewport) { bound = this; }

	public int getColorTextureId() { return colorTextureId; }
}
