// Stand-in for Minecraft 1.21.1's Minecraft: the client. It holds the level and player once joined,
// the open screen, options, font, camera and renderers, the sound and texture managers and the
// resources (the class path's assets), and a queue of work run on the client thread (drained at each
// tick and frame). One instance per game; the game's harness makes and drives it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft implements Executor {
	public static final boolean ON_OSX = false;
	private static Minecraft instance;

	public final Options options = new Options();
	public final Font font = new Font();
	public final GameRenderer gameRenderer;
	public final LevelRenderer levelRenderer = new LevelRenderer();
	public ClientLevel level;
	public LocalPlayer player;
	public Screen screen;
	private final SoundManager soundManager = new SoundManager();
	private final ResourceManager resourceManager = new ReloadableResourceManager();
	private final TextureManager textureManager = new TextureManager(resourceManager);
	private final RenderTarget mainTarget;
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private final int width;
	private final int height;

	public Minecraft(int width, int height) {
		this.width = width;
		this.height = height;
		this.gameRenderer = new GameRenderer(this);
		this.mainTarget = new MainTarget(width, height);
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public SoundManager getSoundManager() { return soundManager; }

	public TextureManager getTextureManager() { return textureManager; }

	public ResourceManager getResourceManager() { return resourceManager; }

	public RenderTarget getMainRenderTarget() { return mainTarget; }

	public int guiWidth() { return width; }

	public int guiHeight() { return height; }

	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) screen.init(this, width, height);
	}

	/** Queues work for the client thread. */
	@Override
	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	/** Runs the queued work. */
	public void runAllTasks() {
		while (true) {
			Runnable task;
			synchronized (tasks) {
				task = tasks.poll();
			}
			if (task == null) return;
			task.run();
		}
	}
}
