// Stand-in for Minecraft 1.21.1's VertexSorting: the named order quads may be sorted in.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
	ORTHOGRAPHIC_Z
}
