// Stand-in for Rimulib's WhiteSpace (1.21.1): the skill menu screen of a set. While it is open the
// menu's key handlers get key presses first and its draw hooks draw over it each frame; it lists the
// set's skills with the selected one marked, and Escape closes it.
package cyou.rimuru.rimulib.mc1211.client.magic;

import cyou.rimuru.rimulib.mc1211.client.api.MenuApi;
import cyou.rimuru.rimulib.mc1211.client.api.UiApi;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WhiteSpace extends Screen {
	private final SkillSet set;

	private WhiteSpace(SkillSet set) {
		super(Component.literal(set.toString()));
		this.set = set;
	}

	/** Opens the set's menu. */
	public static void open(SkillSet set) {
		Minecraft.getInstance().setScreen(new WhiteSpace(set));
	}

	/** The set whose menu page is open, or null. */
	public static SkillSet openSet() {
		return Minecraft.getInstance().screen instanceof WhiteSpace menu ? menu.set : null;
	}

	@Override
	public boolean keyPressed(int key, int scancode, int modifiers) {
		if (MenuApi.key(key)) return true;
		return super.keyPressed(key, scancode, modifiers);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		Skill selected = ClientSkills.selected(set);
		StringBuilder line = new StringBuilder();
		for (Skill skill : set.skills) {
			if (line.length() > 0) line.append("  ");
			line.append(skill == selected ? "[" + skill.title() + "]" : skill.title());
		}
		graphics.drawString(minecraft.font, title.getString() + ": " + line, 8, graphics.guiHeight() - 20, 0xFFFFFFFF);
		UiApi.drawMenu(graphics, partialTick);
	}
}
