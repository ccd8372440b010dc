// Stand-in for Minecraft 1.20.1's RenderSystem: keeps the render state it is given (shader,
// blend, depth, cull, matrices, viewport) and records each draw with the shader it used. There is
// no GL context: nothing is drawn.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class RenderSystem {
  private static Thread renderThread;
  private static ShaderInstance shader;
  private static boolean blend;
  private static boolean depthTest = true;
  private static boolean depthMask = true;
  private static boolean cull = true;
  private static Object[] blendFunc;
  private static final PoseStack MODEL_VIEW = new PoseStack();
  private static Matrix4f projection = new Matrix4f();
  private static Matrix4f savedProjection;
  private static VertexSorting sorting = VertexSorting.f_276450_;
  private static VertexSorting savedSorting;
  private static final int[] VIEWPORT = new int[4];
  private static final List<String> DRAWS = new ArrayList<>();
  private static final Map<Integer, ResourceLocation> TEXTURES = new HashMap<>();

  private RenderSystem() {}

  /** The stand-in game names the thread it renders on. */
  public static void initRenderThread() {
    renderThread = Thread.currentThread();
  }

  public static boolean isOnRenderThread() {
    return renderThread == null || Thread.currentThread() == renderThread;
  }

  public static void assertOnRenderThread() {
    if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
  }

  public static void setShader(Supplier<ShaderInstance> supplier) {
    shader = supplier.get();
  }

  /** Binds a texture (by location) to a sampler slot of the next draw's shader. */
  public static void setShaderTexture(int slot, ResourceLocation texture) {
    TEXTURES.put(slot, texture);
  }

  public static ShaderInstance getShader() {
    return shader;
  }

  public static void enableBlend() {
    blend = true;
  }

  public static void disableBlend() {
    blend = false;
  }

  public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    blendFunc = new Object[] {source, dest};
  }

  public static void defaultBlendFunc() {
    blendFunc = new Object[] {GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA};
  }

  public static void enableDepthTest() {
    depthTest = true;
  }

  public static void disableDepthTest() {
    depthTest = false;
  }

  public static void depthMask(boolean mask) {
    depthMask = mask;
  }

  public static void enableCull() {
    cull = true;
  }

  public static void disableCull() {
    cull = false;
  }

  public static PoseStack getModelViewStack() {
    return MODEL_VIEW;
  }

  /** Hands the model-view stack's top to the shaders (there are none to hand it to). */
  public static void applyModelViewMatrix() {}

  public static VertexSorting getVertexSorting() {
    return sorting;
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
    if (savedProjection == null) return;
    projection = savedProjection;
    sorting = savedSorting;
  }

  public static void viewport(int x, int y, int width, int height) {
    VIEWPORT[0] = x;
    VIEWPORT[1] = y;
    VIEWPORT[2] = width;
    VIEWPORT[3] = height;
  }

  /** Records one draw of a finished buffer with the shader and the state it is drawn in (the stand-in's only "rendering"). */
  public static void draw(ShaderInstance with, BufferBuilder.RenderedBuffer buffer) {
    DRAWS.add((with == null ? "no shader" : with.m_173365_()) + (TEXTURES.containsKey(0) ? " on " + TEXTURES.get(0) : "")
        + " " + buffer.mode() + " x" + buffer.vertices().size()
        + (blend && blendFunc != null ? " blend " + blendFunc[0] + "/" + blendFunc[1] : "")
        + (depthTest ? "" : " no-depth-test") + (depthMask ? "" : " no-depth-write") + (cull ? "" : " no-cull")
        + (VIEWPORT[2] > 0 ? " viewport " + VIEWPORT[2] + "x" + VIEWPORT[3] : ""));
  }

  /** The draws recorded since the last call, then forgotten. */
  public static List<String> takeDraws() {
    List<String> taken = List.copyOf(DRAWS);
    DRAWS.clear();
    return taken;
  }
}
