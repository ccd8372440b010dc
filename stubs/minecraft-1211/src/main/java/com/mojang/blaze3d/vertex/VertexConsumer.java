// Stand-in for Minecraft 1.21.1's VertexConsumer: the 1.21 vertex calls (addVertex, then its
// attributes), each returning the consumer for chaining.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int r, int g, int b, int a);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setUv1(int u, int v);

	VertexConsumer setUv2(int u, int v);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
		Vector4f at = pose.transform(new Vector4f(x, y, z, 1.0f));
		return addVertex(at.x, at.y, at.z);
	}

	default VertexConsumer setColor(float r, float g, float b, float a) {
		return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
	}

	default VertexConsumer setColor(int argb) {
		return setColor(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
	}

	default VertexConsumer setOverlay(int packed) {
		return setUv1(packed & 0xFFFF, packed >> 16 & 0xFFFF);
	}

	default VertexConsumer setLight(int packed) {
		return setUv2(packed & 0xFFFF, packed >> 16 & 0xFFFF);
	}
}
