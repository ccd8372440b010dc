// Stand-in for Minecraft 1.21.1's BufferUploader: draws a mesh with the current shader, which here
// means noting the draw.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public final class BufferUploader {
	private BufferUploader() {
	}

	public static void drawWithShader(MeshData mesh) {
		RenderSystem.drawn(RenderSystem.getShader() == null ? "no shader" : RenderSystem.getShader().getName(), mesh.vertexCount());
		mesh.close();
	}
}
