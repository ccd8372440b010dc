// Stand-in for Minecraft 1.20.1's GuiGraphics: the GUI drawing of one frame, in GUI-scaled pixels.
// It keeps the text drawn (in order, with place and colour) and counts the fills, so the stand-in
// game can show what the HUD and menus put on screen; nothing is rasterised.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class GuiGraphics {
  /** One piece of text drawn: where and how wide (GUI pixels, after the pose), what, its ARGB colour. */
  public record Text(float x, float y, float width, String text, int argb) {}

  private final int width;
  private final int height;
  private final PoseStack pose = new PoseStack();
  private final List<Text> texts = new ArrayList<>();
  private int fills;

  public GuiGraphics(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** guiWidth */
  public int m_280182_() {
    return width;
  }

  /** guiHeight */
  public int m_280206_() {
    return height;
  }

  /** pose */
  public PoseStack m_280168_() {
    return pose;
  }

  /** fill */
  public void m_280509_(int x0, int y0, int x1, int y1, int argb) {
    if ((argb >>> 24) != 0 && x0 != x1 && y0 != y1) fills++;
  }

  /** fillGradient, top to bottom */
  public void m_280024_(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
    if (((argbTop | argbBottom) >>> 24) != 0 && x0 != x1 && y0 != y1) fills++;
  }

  /** drawString: the text at x, y (top) in the colour; returns the x after it. */
  public int m_280056_(Font with, String text, int x, int y, int argb, boolean shadow) {
    if (text == null || text.isEmpty()) return x;
    Matrix4f matrix = pose.m_85850_().m_252922_();
    Vector4f at = matrix.transform(new Vector4f(x, y, 0, 1));
    texts.add(new Text(at.x, at.y, with.m_92895_(text) * matrix.m00(), text, argb));
    return x + with.m_92895_(text) + (shadow ? 1 : 0);
  }

  /** The text drawn so far, in order. */
  public List<Text> texts() {
    return texts;
  }

  /** How many visible rectangles were filled so far. */
  public int fills() {
    return fills;
  }
}
