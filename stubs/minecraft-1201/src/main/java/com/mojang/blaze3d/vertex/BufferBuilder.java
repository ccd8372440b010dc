// Stand-in for Minecraft 1.20.1's BufferBuilder: collects the vertices written between begin and
// end (positions and colours kept) and hands them over as a RenderedBuffer. Nothing is uploaded.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
  private final List<float[]> vertices = new ArrayList<>();
  private float[] current = new float[7];
  private VertexFormat.Mode mode;
  private boolean building;

  public BufferBuilder(int capacity) {}

  /** begin */
  public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    if (building) throw new IllegalStateException("Already building!");
    building = true;
    this.mode = mode;
    vertices.clear();
  }

  /** building */
  public boolean m_85732_() {
    return building;
  }

  @Override
  public VertexConsumer m_5483_(double x, double y, double z) {
    current[0] = (float) x;
    current[1] = (float) y;
    current[2] = (float) z;
    return this;
  }

  @Override
  public VertexConsumer m_85950_(float r, float g, float b, float a) {
    current[3] = r;
    current[4] = g;
    current[5] = b;
    current[6] = a;
    return this;
  }

  @Override
  public VertexConsumer m_7421_(float u, float v) {
    return this;
  }

  @Override
  public VertexConsumer m_86008_(int overlay) {
    return this;
  }

  @Override
  public VertexConsumer m_85969_(int light) {
    return this;
  }

  @Override
  public VertexConsumer m_5601_(float x, float y, float z) {
    return this;
  }

  @Override
  public void m_5752_() {
    if (!building) throw new IllegalStateException("Not building!");
    vertices.add(current);
    current = new float[7];
  }

  /** end: the vertices written since begin. */
  public RenderedBuffer m_231175_() {
    if (!building) throw new IllegalStateException("Not building!");
    building = false;
    RenderedBuffer done = new RenderedBuffer(mode, List.copyOf(vertices));
    vertices.clear();
    return done;
  }

  /** The finished vertices of one begin..end, ready for drawing. */
  public static final class RenderedBuffer {
    private final VertexFormat.Mode mode;
    private final List<float[]> vertices;

    RenderedBuffer(VertexFormat.Mode mode, List<float[]> vertices) {
      this.mode = mode;
      this.vertices = vertices;
    }

    public VertexFormat.Mode mode() {
      return mode;
    }

    /** Each vertex as x, y, z, r, g, b, a. */
    public List<float[]> vertices() {
      return vertices;
    }
  }
}
