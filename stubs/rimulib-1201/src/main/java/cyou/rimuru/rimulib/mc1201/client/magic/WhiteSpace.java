// Stand-in for Rimulib's WhiteSpace (1.20.1): the menu screen of a skill set (a set's page). While
// open it takes the keyboard: keys go to the MenuApi handlers first, and Escape closes it; each
// frame it draws the page (the set's skills by title, the selected one marked) and lets the UiApi
// handlers draw over it.
package cyou.rimuru.rimulib.mc1201.client.magic;

import cyou.rimuru.rimulib.mc1201.client.api.MenuApi;
import cyou.rimuru.rimulib.mc1201.client.api.UiApi;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WhiteSpace extends Screen {
  private final SkillSet set;

  private WhiteSpace(SkillSet set) {
    super(Component.m_237113_(set.toString()));
    this.set = set;
  }

  /** Opens the set's page. */
  public static void open(SkillSet set) {
    Minecraft.m_91087_().f_91080_ = new WhiteSpace(set);
  }

  /** The set whose page is open, or null. */
  public static SkillSet openSet() {
    Minecraft minecraft = Minecraft.m_91087_();
    return minecraft != null && minecraft.f_91080_ instanceof WhiteSpace page ? page.set : null;
  }

  @Override
  public boolean m_7933_(int key, int scanCode, int modifiers) {
    if (MenuApi.key(key)) return true;
    if (key == 256) {
      Minecraft.m_91087_().f_91080_ = null;
      return true;
    }
    return false;
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    Minecraft minecraft = Minecraft.m_91087_();
    int y = 8;
    graphics.m_280056_(minecraft.f_91062_, title.getString(), 8, y, 0xFFFFFFFF, false);
    for (Skill skill : set.skills) {
      y += 12;
      boolean selected = ClientSkills.selected(set) == skill;
      graphics.m_280056_(minecraft.f_91062_, (selected ? "> " : "  ") + skill.title(), 8, y, selected ? 0xFFFFD080 : 0xFFC0C0C0, false);
    }
    UiApi.drawMenu(graphics, partialTick);
  }
}
