// Stand-in for Minecraft 1.20.1's VertexSorting: how translucent quads are ordered before upload.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
  /** DISTANCE_TO_ORIGIN */
  VertexSorting f_276450_ = new VertexSorting() {};
  /** ORTHOGRAPHIC_Z */
  VertexSorting f_276633_ = new VertexSorting() {};
}
