// Stand-in for Minecraft 1.21.1's RenderSystem: keeps the render state it is given (model-view
// stack, projection, shader, blend/depth/cull switches) and a record of what was drawn this frame.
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
	private static Matrix4f projection = new Matrix4f();
	private static Matrix4f savedProjection = new Matrix4f();
	private static VertexSorting sorting = VertexSorting.DISTANCE_TO_ORIGIN;
	private static VertexSorting savedSorting = sorting;
	private static ShaderInstance shader;
	public static boolean blend, depthTest = true, cull = true, depthMask = true;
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
		projection = new Matrix4f(matrix);
		sorting = order;
	}

	public static void backupProjectionMatrix() {
		savedProjection = projection;
		savedSorting = sorting;
	}

	public static void restoreProjectionMatrix() {
		projection = savedProjection;
		sorting = savedSorting;
	}

	public static VertexSorting getVertexSorting() { return sorting; }

	public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

	public static ShaderInstance getShader() { return shader; }

	public static void setShaderTexture(int unit, ResourceLocation texture) {
	}

	public static void enableBlend() { blend = true; }

	public static void disableBlend() { blend = false; }

	public static void defaultBlendFunc() {
	}

	public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
	}

	public static void depthMask(boolean on) { depthMask = on; }

	public static void enableDepthTest() { depthTest = true; }

	public static void disableDepthTest() { depthTest = false; }

	public static void enableCull() { cull = true; }

	public static void disableCull() { cull = false; }

	public static void viewport(int x, int y, int width, int height) {
	}

	/** Notes one draw call. */
	public static void drawn(String what, int vertices) {
		DRAWN.add(what + ": " + vertices + " vertices");
	}
}
