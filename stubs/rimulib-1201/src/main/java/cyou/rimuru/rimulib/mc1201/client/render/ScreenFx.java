// Stand-in for Rimulib's ScreenFx (1.20.1): the strengths of the compositor's screen effects for a
// frame; reset() turns them all off.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.Locale;

public final class ScreenFx {
  public float shake;
  public float aberration;
  public float desaturate;
  public float zoomBlur;
  public float bloom;
  public float bloomRadius;
  public float contrast;
  public float grain;
  public float keepHot;
  public float freeze;
  public float vignette;
  public float vignetteR;
  public float vignetteG;
  public float vignetteB;
  public float flash;
  public float flashR;
  public float flashG;
  public float flashB;
  public float impact;
  public float impactX;
  public float impactY;
  public int impactMode;

  public void reset() {
    shake = aberration = desaturate = zoomBlur = bloom = bloomRadius = contrast = grain = keepHot = freeze = 0f;
    vignette = vignetteR = vignetteG = vignetteB = 0f;
    flash = flashR = flashG = flashB = 0f;
    impact = impactX = impactY = 0f;
    impactMode = 0;
  }

  /** The effects that are on, as text. */
  @Override
  public String toString() {
    StringBuilder on = new StringBuilder();
    String[] names = {"shake", "aberration", "desaturate", "zoomBlur", "bloom", "contrast", "grain", "freeze", "vignette", "flash", "impact"};
    float[] values = {shake, aberration, desaturate, zoomBlur, bloom, contrast, grain, freeze, vignette, flash, impact};
    for (int i = 0; i < names.length; i++) {
      if (values[i] > 0.001f) on.append(on.length() == 0 ? "" : " ").append(String.format(Locale.ROOT, "%s %.2f", names[i], values[i]));
    }
    return on.length() == 0 ? "none" : on.toString();
  }
}
