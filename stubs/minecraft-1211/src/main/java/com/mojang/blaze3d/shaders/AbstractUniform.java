// Stand-in for Minecraft 1.21.1's AbstractUniform: a uniform that takes values; this base one
// (what safeGetUniform gives for a name the program lacks) drops them.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class AbstractUniform {
	public void set(float x) { set(new float[] {x}); }

	public void set(float x, float y) { set(new float[] {x, y}); }

	public void set(float x, float y, float z) { set(new float[] {x, y, z}); }

	public void set(float x, float y, float z, float w) { set(new float[] {x, y, z, w}); }

	public void set(int x) { set(new float[] {x}); }

	public void set(Vector3f v) { set(v.x, v.y, v.z); }

	public void set(Vector4f v) { set(v.x, v.y, v.z, v.w); }

	public void set(Matrix4f m) { set(m.get(new float[16])); }

	public void set(float[] values) {
	}
}
