// Stand-in for Minecraft 1.21.1's AbstractUniform: a uniform that takes values; this base one
// (what safeGetUniform gives for a name the program lacks) drops them.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
	public void set(float x, float y, float z, float w) { set(new float[] {x, y, z, w}); }

	public void set(float[] values) {
	}
}
