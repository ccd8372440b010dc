// Stand-in for Minecraft 1.21.1's MeshData: a finished batch of vertices (count, mode, format)
// ready to draw.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
	private final int vertices;
	private final VertexFormat.Mode mode;
	private final VertexFormat format;

	public MeshData(int vertices, VertexFormat.Mode mode, VertexFormat format) {
		this.vertices = vertices;
		this.mode = mode;
		this.format = format;
	}

	public int vertexCount() { return vertices; }

	public VertexFormat.Mode mode() { return mode; }

	public VertexFormat format() { return format; }

	@Override
	public void close() {
	}
}
