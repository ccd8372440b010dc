// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: the vertex formats the mod names.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
  /** NEW_ENTITY */
  public static final VertexFormat f_85812_ =
      new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
  /** POSITION */
  public static final VertexFormat f_85814_ = new VertexFormat(List.of("Position"));
  /** POSITION_COLOR */
  public static final VertexFormat f_85815_ = new VertexFormat(List.of("Position", "Color"));
  /** POSITION_COLOR_LIGHTMAP */
  public static final VertexFormat f_85816_ = new VertexFormat(List.of("Position", "Color", "UV2"));

  private DefaultVertexFormat() {}
}
