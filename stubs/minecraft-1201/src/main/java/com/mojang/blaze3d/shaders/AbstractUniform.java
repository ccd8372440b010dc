// Stand-in for Minecraft 1.20.1's AbstractUniform: a shader uniform that takes values. This base
// is what a shader hands out for a name it does not declare, and it drops what it is given.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
  /** set(vec4) */
  public void m_5805_(float x, float y, float z, float w) {}
}
