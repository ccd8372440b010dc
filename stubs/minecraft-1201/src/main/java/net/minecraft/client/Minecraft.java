// Stand-in for Minecraft 1.20.1's Minecraft: the client game. It holds what the client holds (the
// level and player once joined, the open screen, options, font, renderers, textures, sounds) and
// runs work handed to it on its own thread. The stand-in game (StandInClient) fills and drives it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
  /** ON_OSX */
  public static final boolean f_91002_ = false;
  private static Minecraft instance;

  /** level: null outside a world. */
  public ClientLevel f_91073_;
  /** player: null outside a world. */
  public LocalPlayer f_91074_;
  /** screen: the open screen, null when none. */
  public Screen f_91080_;
  /** options */
  public final Options f_91066_ = new Options();
  /** font */
  public final Font f_91062_ = new Font();
  /** gameRenderer */
  public final GameRenderer f_91063_ = new GameRenderer(f_91066_);
  /** levelRenderer */
  public final LevelRenderer f_91060_ = new LevelRenderer();

  private final ResourceManager resources = ResourceManager.CLASS_PATH;
  private final TextureManager textures = new TextureManager(resources);
  private final SoundManager sounds = new SoundManager();
  private final RenderTarget mainTarget = new TextureTarget(1920, 1080, true, f_91002_);
  private final Thread thread;
  private final List<Runnable> tasks = new ArrayList<>();

  /** Starts the client on the calling thread, which becomes its game and render thread. */
  public Minecraft() {
    thread = Thread.currentThread();
    RenderSystem.initRenderThread();
    instance = this;
  }

  /** getInstance */
  public static Minecraft m_91087_() {
    return instance;
  }

  /** getResourceManager */
  public ResourceManager m_91098_() {
    return resources;
  }

  /** getTextureManager */
  public TextureManager m_91097_() {
    return textures;
  }

  /** getMainRenderTarget */
  public RenderTarget m_91385_() {
    return mainTarget;
  }

  /** getSoundManager */
  public SoundManager m_91106_() {
    return sounds;
  }

  /** Runs the work now on the client thread, or queues it for the client thread's next turn. */
  public void execute(Runnable work) {
    if (Thread.currentThread() == thread) {
      work.run();
    } else {
      synchronized (tasks) {
        tasks.add(work);
      }
    }
  }

  /** Runs the work queued from other threads (the client thread's turn, every tick and frame). */
  public void runAllTasks() {
    List<Runnable> now;
    synchronized (tasks) {
      now = List.copyOf(tasks);
      tasks.clear();
    }
    for (Runnable work : now) work.run();
  }
}
