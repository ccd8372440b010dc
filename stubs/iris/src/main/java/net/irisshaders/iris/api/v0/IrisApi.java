// Stand-in for Iris's public API, v0 (Oculus serves the same on Forge 1.20.1): whether a shader pack is
// in use. With the stand-in present a pack counts as in use until told otherwise (the stand-in's own
// setShaderPackInUse, for a start or a test).
package net.irisshaders.iris.api.v0;

public final class IrisApi {
  private static final IrisApi INSTANCE = new IrisApi();

  private volatile boolean shaderPackInUse = true;

  private IrisApi() {}

  public static IrisApi getInstance() {
    return INSTANCE;
  }

  public boolean isShaderPackInUse() {
    return shaderPackInUse;
  }

  /** Turns the shader pack on or off (the stand-in's own). */
  public void setShaderPackInUse(boolean inUse) {
    shaderPackInUse = inUse;
  }
}
