// Stand-in for Minecraft 1.21.1's MeshData: a finished batch of vertices (their count) ready to draw.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
	private final int vertices;

	public MeshData(int vertices) {
		this.vertices = vertices;
	}

	public int vertexCount() { return vertices; }

	@Override
	public void close() {
	}
}
