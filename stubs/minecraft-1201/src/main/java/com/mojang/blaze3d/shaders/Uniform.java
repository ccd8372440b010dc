// Stand-in for Minecraft 1.20.1's Uniform: a uniform the shader declares; it keeps the last values
// it was set to.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;

public class Uniform extends AbstractUniform {
  private final String name;
  private final float[] values;

  public Uniform(String name, int count) {
    this.name = name;
    this.values = new float[Math.max(1, count)];
  }

  @Override
  public void m_5805_(float x, float y, float z, float w) {
    float[] set = {x, y, z, w};
    System.arraycopy(set, 0, values, 0, Math.min(4, values.length));
  }

  @Override
  public String toString() {
    return name + Arrays.toString(values);
  }
}
