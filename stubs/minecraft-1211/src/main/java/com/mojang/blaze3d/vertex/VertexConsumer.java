// Stand-in for Minecraft 1.21.1's VertexConsumer: the attributes of a vertex added (BufferBuilder's
// addVertex), each call returning the consumer for chaining.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	VertexConsumer setColor(int r, int g, int b, int a);

	VertexConsumer setUv(float u, float v);

	VertexConsumer setUv1(int u, int v);

	VertexConsumer setUv2(int u, int v);

	VertexConsumer setNormal(float x, float y, float z);

	default VertexConsumer setColor(float r, float g, float b, float a) {
		return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255));
	}

	default VertexConsumer setOverlay(int packed) {
		return setUv1(packed & 0xFFFF, packed >> 16 & 0xFFFF);
	}

	default VertexConsumer setLight(int packed) {
		return setUv2(packed & 0xFFFF, packed >> 16 & 0xFFFF);
	}
}
