// Stand-in for LWJGL's GL11 bindings: only the constants the mod names. Nothing is drawn here.
package org.lwjgl.opengl;

public final class GL11 {
  public static final int GL_LINEAR = 9729;

  private GL11() {}
}
