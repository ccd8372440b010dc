// Stand-in for Rimulib's UiApi (1.21.1): draws over the skill menu (hooks called each menu frame) and
// sets text in the library's fonts: measured and drawn at a scale, y being the baseline, a given extra
// advance after each character; fully transparent text draws nothing.
package cyou.rimuru.rimulib.mc1211.client.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class UiApi {
	/** The library's fonts: em height in GUI units at scale 1 and cap height as a share of it. */
	public enum Font {
		LABEL(9.5f, 0.7f);

		final float em;
		final float caps;

		Font(float em, float caps) {
			this.em = em;
			this.caps = caps;
		}
	}

	@FunctionalInterface
	public interface Draw {
		void draw(GuiGraphics graphics, float partialTick);
	}

	private static final List<Draw> MENU = new CopyOnWriteArrayList<>();

	private UiApi() {
	}

	public static void onMenuDraw(Draw draw) {
		MENU.add(draw);
	}

	/** One frame of the menu's draw hooks. */
	public static void drawMenu(GuiGraphics graphics, float partialTick) {
		for (Draw draw : MENU) draw.draw(graphics, partialTick);
	}

	/** The advance of a string at a scale, in GUI units. */
	public static float measure(GuiGraphics graphics, Font font, String text, float scale) {
		return Minecraft.getInstance().font.width(text) * font.em / 9.0f * scale;
	}

	/** Draws a string with its baseline at y; returns its advance. */
	public static float text(GuiGraphics graphics, Font font, String text, float x, float y, float extra, float scale, int argb) {
		float advance = measure(graphics, font, text, scale) + extra * text.length();
		if ((argb >>> 24) == 0) return advance;
		float size = font.em / 9.0f * scale;
		graphics.pose().pushPose();
		graphics.pose().translate(x, y - font.em * font.caps * scale, 0.0f);
		graphics.pose().scale(size, size, 1.0f);
		graphics.drawString(Minecraft.getInstance().font, text, 0.0f, 0.0f, argb, false);
		graphics.pose().popPose();
		return advance;
	}
}
