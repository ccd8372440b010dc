// Stand-in for Rimulib's ScreenFx (1.21.1): the screen grade a frame asks the compositor for (shake,
// aberration, blur, bloom, contrast, grain, vignette, flash, impact frame...).
package cyou.rimuru.rimulib.mc1211.client.render;

public final class ScreenFx {
	public float shake, aberration, desaturate, zoomBlur, bloom, bloomRadius, contrast, grain, keepHot, freeze;
	public float vignette, vignetteR, vignetteG, vignetteB;
	public float flash, flashR, flashG, flashB;
	public float impact, impactX, impactY;
	public int impactMode;

	public void reset() {
		shake = aberration = desaturate = zoomBlur = bloom = bloomRadius = contrast = grain = keepHot = freeze = 0;
		vignette = vignetteR = vignetteG = vignetteB = 0;
		flash = flashR = flashG = flashB = 0;
		impact = impactX = impactY = 0;
		impactMode = 0;
	}

	ScreenFx copy() {
		ScreenFx c = new ScreenFx();
		c.shake = shake; c.aberration = aberration; c.desaturate = desaturate; c.zoomBlur = zoomBlur; c.bloom = bloom;
		c.bloomRadius = bloomRadius; c.contrast = contrast; c.grain = grain; c.keepHot = keepHot; c.freeze = freeze;
		c.vignette = vignette; c.vignetteR = vignetteR; c.vignetteG = vignetteG; c.vignetteB = vignetteB;
		c.flash = flash; c.flashR = flashR; c.flashG = flashG; c.flashB = flashB;
		c.impact = impact; c.impactX = impactX; c.impactY = impactY; c.impactMode = impactMode;
		return c;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "flash %.2f, bloom %.2f, aberration %.2f, vignette %.2f, zoom %.2f, impact %.2f (mode %d)",
				flash, bloom, aberration, vignette, zoomBlur, impact, impactMode);
	}
}
