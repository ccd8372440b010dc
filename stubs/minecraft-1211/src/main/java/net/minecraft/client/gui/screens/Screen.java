// Stand-in for Minecraft 1.21.1's Screen: a GUI screen that takes key presses, draws itself each frame
// and closes on Escape.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;

	protected Screen(Component title) {
		this.title = title;
	}

	public void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		init();
	}

	protected void init() {
	}

	public boolean keyPressed(int key, int scancode, int modifiers) {
		if (key == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return false;
	}

	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	public boolean shouldCloseOnEsc() { return true; }

	public void onClose() {
		if (minecraft != null) minecraft.setScreen(null);
	}
}
