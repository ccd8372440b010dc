// Stand-in for Minecraft 1.20.1's Screen: an open GUI screen with a title; it takes the key
// presses while open and draws over the HUD every frame.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
  protected final Component title;

  protected Screen(Component title) {
    this.title = title;
  }

  /** keyPressed: true when the screen used the key. */
  public boolean m_7933_(int key, int scanCode, int modifiers) {
    return false;
  }

  /** render */
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
}
