// Stand-in for Rimulib's UiApi (1.20.1): drawing over the skill menu, and its label type. Text is
// drawn through the game's font, scaled about its top-left (y given at the baseline).
package cyou.rimuru.rimulib.mc1201.client.api;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class UiApi {
  /** The faces text is set in. */
  public enum Font {
    LABEL
  }

  /** Draws over the menu, each frame the menu draws. */
  @FunctionalInterface
  public interface MenuDraw {
    void draw(GuiGraphics graphics, float partialTick);
  }

  /** The face's ascent above the baseline at scale 1, in GUI pixels. */
  private static final float ASCENT = 7f;
  private static final List<MenuDraw> MENU = new CopyOnWriteArrayList<>();

  private UiApi() {}

  public static void onMenuDraw(MenuDraw handler) {
    MENU.add(handler);
  }

  /** Runs the menu's draw handlers (the menu calls this each frame it draws). */
  public static void drawMenu(GuiGraphics graphics, float partialTick) {
    for (MenuDraw handler : MENU) handler.draw(graphics, partialTick);
  }

  /** The text's width in GUI pixels at the scale. */
  public static float measure(GuiGraphics graphics, Font font, String text, float scale) {
    return Minecraft.m_91087_().f_91062_.m_92895_(text) * scale;
  }

  /** Draws the text from x at the baseline y, with extra tracking between letters; returns the x after it. */
  public static float text(GuiGraphics graphics, Font font, String text, float x, float baselineY,
      float tracking, float scale, int argb) {
    net.minecraft.client.gui.Font face = Minecraft.m_91087_().f_91062_;
    PoseStack pose = graphics.m_280168_();
    pose.m_85836_();
    pose.m_252880_(x, baselineY - ASCENT * scale, 0f);
    pose.m_85841_(scale, scale, 1f);
    graphics.m_280056_(face, text, 0, 0, argb, false);
    pose.m_85849_();
    int letters = text.codePointCount(0, text.length());
    return x + face.m_92895_(text) * scale + tracking * Math.max(0, letters - 1);
  }
}
