// Stand-in for Minecraft 1.21.1's RenderSystem: keeps the model-view stack and the shader it is given,
// and a record of what was drawn this frame; the rest of the render state it is given is dropped.
// Nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
	private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
	private static ShaderInstance shader;
	/** What was drawn since the game last cleared it (once per frame): "name: N vertices". */
	public static final List<String> DRAWN = new ArrayList<>();

	private RenderSystem() {
	}

	public static void assertOnRenderThread() {
	}

	public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

	public static void applyModelViewMatrix() {
	}

	public static void setProjectionMatrix(Matrix4f matrix, VertexSorting order) {
	}

	public static void backupProjectionMatrix() {
	}

	public static void restoreProjectionMatrix() {
	}

	public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

	public static ShaderInstance getShader() { return shader; }

	public static void setShaderTexture(int unit, ResourceLocation texture) {
	}

	public static void enableBlend() {}

	public static void disableBlend() {}

	public static void defaultBlendFunc() {
	}

	public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
	}

	public static void depthMask(boolean on) {}

	public static void enableDepthTest() {}

	public static void disableDepthTest() {}

	public static void enableCull() {}

	public static void disableCull() {}

	public static void viewport(int x, int y, int width, int height) {
	}

	/** Notes one draw call. */
	public static void drawn(String what, int vertices) {
		DRAWN.add(what + ": " + vertices + " vertices");
	}
}
