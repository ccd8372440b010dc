// The stand-in's own client (not a Forge class): the game's client loop around the stand-in
// Minecraft. It joins a server's player (a ClientLevel mirroring the server's level, a LocalPlayer
// joined to the player, ClientPlayerNetworkEvent.LoggingIn), runs client ticks, renders frames (the
// render events in the game's order, the HUD and the open screen, keeping the text drawn), takes key
// presses (GLFW state, KeyMapping clicks, the open screen) and mouse buttons, and logs out.
package net.minecraftforge.fml;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class StandInClient {
  /** The GUI-scaled size of the window. */
  public static final int GUI_WIDTH = 640;
  public static final int GUI_HEIGHT = 360;
  private static final long WINDOW = 1L;

  /** What a rendered frame showed: the text drawn, in order, the draw calls and the fog colour. */
  public record Frame(List<GuiGraphics.Text> texts, int fills, List<String> draws, float[] fog, Camera camera) {}

  private final Minecraft minecraft;

  /** Starts the client (before the mods load, as the game does). */
  public StandInClient() {
    this.minecraft = new Minecraft();
  }

  public Minecraft minecraft() {
    return minecraft;
  }

  /** Joins the server's player: the client's level and player, the window's input, then LoggingIn. */
  public LocalPlayer join(ServerPlayer player) {
    ClientLevel level = new ClientLevel(player.m_9236_());
    minecraft.f_91073_ = level;
    minecraft.f_91074_ = new LocalPlayer(level, player);
    GLFW.setContext(WINDOW);
    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.f_91074_));
    return minecraft.f_91074_;
  }

  /** Leaves the world: LoggingOut, then no level, player or screen. */
  public void logout() {
    if (minecraft.f_91074_ == null) return;
    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.f_91074_));
    minecraft.f_91073_ = null;
    minecraft.f_91074_ = null;
    minecraft.f_91080_ = null;
    GLFW.setContext(0L);
  }

  /** One client tick: START, the queued work, END. */
  public void tick() {
    if (minecraft.f_91074_ != null) minecraft.f_91074_.sync();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
    minecraft.runAllTasks();
    MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
  }

  /**
   * Renders a frame: RenderTickEvent START; with a level, the camera at the player's eyes, its angles
   * (ComputeCameraAngles), the fog colour (ComputeFogColor), the level's stages (RenderLevelStageEvent
   * AFTER_SKY, clouds and weather, AFTER_WEATHER, AFTER_LEVEL); the HUD (RenderGuiEvent.Post, unless the
   * GUI is hidden) and the open screen; RenderTickEvent END.
   */
  public Frame frame(float partialTick) {
    minecraft.runAllTasks();
    RenderSystem.takeDraws();
    MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
    Camera camera = minecraft.f_91063_.m_109153_();
    float[] fog = null;
    ClientLevel level = minecraft.f_91073_;
    LocalPlayer player = minecraft.f_91074_;
    if (level != null && player != null) {
      player.sync();
      camera.setup(player, partialTick);
      var angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick, player.m_146908_(), player.m_146909_(), 0f);
      MinecraftForge.EVENT_BUS.post(angles);
      camera.place(camera.m_90583_(), angles.getYaw(), angles.getPitch());
      float light = level.m_104805_(partialTick);
      var fogColor = new ViewportEvent.ComputeFogColor(camera, partialTick, 0.75f * light, 0.85f * light, light);
      MinecraftForge.EVENT_BUS.post(fogColor);
      fog = new float[] {fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue()};
      PoseStack pose = new PoseStack();
      pose.m_252931_(new Matrix4f().rotateX((float) Math.toRadians(angles.getPitch()))
          .rotateY((float) Math.toRadians(angles.getYaw() + 180f)));
      Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(minecraft.f_91066_.m_231837_().m_231551_()),
          GUI_WIDTH / (float) GUI_HEIGHT, 0.05f, minecraft.f_91063_.m_172790_());
      RenderSystem.setProjectionMatrix(projection, RenderSystem.getVertexSorting());
      Vec3 eye = camera.m_90583_();
      MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, partialTick, camera));
      minecraft.f_91060_.m_253054_(pose, projection, partialTick, eye.f_82479_, eye.f_82480_, eye.f_82481_);
      minecraft.f_91060_.m_109703_(new LightTexture(), partialTick, eye.f_82479_, eye.f_82480_, eye.f_82481_);
      MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, partialTick, camera));
      MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, camera));
    }
    GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
    if (level != null && !minecraft.f_91066_.f_92062_) {
      MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
    }
    if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
    MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    return new Frame(List.copyOf(graphics.texts()), graphics.fills(), RenderSystem.takeDraws(), fog, camera);
  }

  /** Presses and releases a key (GLFW code): the window's key state, its mappings, the open screen. */
  public void key(int code) {
    InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(code);
    GLFW.setKey(code, true);
    KeyMapping.m_90837_(key, true);
    KeyMapping.m_90835_(key);
    if (minecraft.f_91080_ != null) minecraft.f_91080_.m_7933_(code, 0, 0);
    GLFW.setKey(code, false);
    KeyMapping.m_90837_(key, false);
  }

  /** Types text: one key press per character (letters, digits, space, '-' and '.'). */
  public void type(String text) {
    for (char c : text.toUpperCase(Locale.ROOT).toCharArray()) {
      if (c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == ' ' || c == '-' || c == '.') key(c);
    }
  }

  /** Clicks a mouse button (GLFW button number); true when a listener took the click from the game. */
  public boolean click(int button) {
    return MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS));
  }

  /** The sounds the client played since the last call. */
  public List<SoundInstance> sounds() {
    return minecraft.m_91106_().takePlayed();
  }
}
