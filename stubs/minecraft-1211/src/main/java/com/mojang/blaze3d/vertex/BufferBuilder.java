// Stand-in for Minecraft 1.21.1's BufferBuilder: counts the vertices added and hands them over as
// MeshData (null when nothing was added).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
	private int vertices;
	private boolean built;

	/**
	 * The arena, mode and format are ignored, and the attribute setters below drop their values;
	 * Minecraft writes each vertex into the arena.
	 */
	public BufferBuilder(ByteBufferBuilder arena, VertexFormat.Mode mode, VertexFormat format) {
	}

	public VertexConsumer addVertex(float x, float y, float z) {
		if (built) throw new IllegalStateException("Not building!");
		vertices++;
		return this;
	}

	@Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }

	@Override public VertexConsumer setUv(float u, float v) { return this; }

	@Override public VertexConsumer setUv1(int u, int v) { return this; }

	@Override public VertexConsumer setUv2(int u, int v) { return this; }

	@Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

	public MeshData build() {
		if (built) throw new IllegalStateException("Not building!");
		built = true;
		return vertices == 0 ? null : new MeshData(vertices);
	}

	public MeshData buildOrThrow() {
		MeshData mesh = build();
		if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
		return mesh;
	}
}
