// Stand-in for Minecraft 1.21.1's DefaultVertexFormat: the vertex layouts by name.
package com.mojang.blaze3d.vertex;

/**
 * These formats hold only a name, not Minecraft's vertex elements.
 */
public final class DefaultVertexFormat {
	public static final VertexFormat POSITION = new VertexFormat("POSITION");
	public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR");
	public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR");
	public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat("POSITION_COLOR_LIGHTMAP");
	public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");

	private DefaultVertexFormat() {
	}
}
