// Stand-in for Minecraft 1.20.1's VertexConsumer: the chained vertex writer.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
  /** vertex */
  VertexConsumer m_5483_(double x, double y, double z);

  /** color */
  VertexConsumer m_85950_(float r, float g, float b, float a);

  /** uv */
  VertexConsumer m_7421_(float u, float v);

  /** overlayCoords */
  VertexConsumer m_86008_(int overlay);

  /** uv2: the light coordinates. */
  VertexConsumer m_85969_(int light);

  /** normal */
  VertexConsumer m_5601_(float x, float y, float z);

  /** endVertex */
  void m_5752_();
}
