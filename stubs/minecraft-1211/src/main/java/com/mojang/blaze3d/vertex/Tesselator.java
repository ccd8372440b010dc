// Stand-in for Minecraft 1.21.1's Tesselator: the shared arena that begin() hands out builders over.
package com.mojang.blaze3d.vertex;

public class Tesselator {
	private static final Tesselator INSTANCE = new Tesselator();
	private final ByteBufferBuilder arena = new ByteBufferBuilder(786432);

	public static Tesselator getInstance() { return INSTANCE; }

	public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
		return new BufferBuilder(arena, mode, format);
	}
}
