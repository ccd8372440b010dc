// The stand-in's own client (not a NeoForge class), the client half of StandInLoader: before the setup
// phases it makes the game client (Minecraft) and posts RegisterKeyMappingsEvent on each mod bus; then
// it joins a server player (a ClientLevel that sees the server level, a LocalPlayer standing where the
// server player stands, LoggingIn), runs client ticks (ClientTickEvent.Pre/Post), draws frames (the
// render events in the game's order, the GUI text kept), takes key presses (GLFW key state, the open
// screen or the key mappings) and mouse buttons (InputEvent.MouseButton.Pre), and logs out.
package net.neoforged.fml;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class StandInClient {
	private static final long WINDOW = 1L;

	private final Minecraft minecraft;
	private final DeltaTracker.Timer timer = new DeltaTracker.Timer(0.0f);
	private GuiGraphics lastGui;
	private final float[] fog = new float[3];

	private StandInClient(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** The game client, made on first use (a 640 by 360 GUI). */
	public static Minecraft minecraft() {
		Minecraft mc = Minecraft.getInstance();
		return mc != null ? mc : new Minecraft(640, 360);
	}

	/** Called by the loader before the setup phases: the client exists and the mods register their keys. */
	static void beforeSetup(List<ModContainer> mods) {
		RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent(minecraft().options);
		for (ModContainer mod : mods) mod.getEventBus().post(keys);
	}

	/** The client joins as this server player. */
	public static StandInClient join(ServerPlayer player) {
		StandInClient client = new StandInClient(minecraft());
		Minecraft mc = client.minecraft;
		ClientLevel level = new ClientLevel(player.serverLevel());
		LocalPlayer local = new LocalPlayer(level, player);
		level.addPlayer(local);
		mc.level = level;
		mc.player = local;
		GLFW.setContext(WINDOW);
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
		return client;
	}

	public Minecraft mc() { return minecraft; }

	/** One client tick. */
	public void tick() {
		minecraft.runAllTasks();
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
		if (minecraft.player != null) minecraft.player.sync();
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	/** Draws one frame at this partial tick; returns the GUI text it showed, as lines. */
	public List<String> frame(float partialTick) {
		minecraft.runAllTasks();
		RenderSystem.DRAWN.clear();
		timer.set(partialTick);
		NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(timer));
		LocalPlayer player = minecraft.player;
		if (minecraft.level != null && player != null) {
			player.sync();
			Camera camera = minecraft.gameRenderer.getMainCamera();
			camera.setup(player, player.getEyePosition(partialTick), player.getYRot(), player.getXRot());
			ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
					camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0f));
			camera.setRotation(angles.getYaw(), angles.getPitch());
			float light = minecraft.level.daylight(partialTick);
			ViewportEvent.ComputeFogColor fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick,
					0.02f + 0.68f * light, 0.02f + 0.80f * light, 0.05f + 0.95f * light));
			fog[0] = fogColor.getRed();
			fog[1] = fogColor.getGreen();
			fog[2] = fogColor.getBlue();
			Matrix4f modelView = new Matrix4f().rotateZ((float) Math.toRadians(angles.getRoll()))
					.rotateX((float) Math.toRadians(camera.getXRot())).rotateY((float) Math.toRadians(camera.getYRot() + 180.0f));
			Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(minecraft.options.fov().get()),
					minecraft.guiWidth() / (float) minecraft.guiHeight(), 0.05f, minecraft.gameRenderer.getDepthFar());
			PoseStack pose = new PoseStack();
			pose.mulPose(modelView);
			for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
				if (stage == RenderLevelStageEvent.Stage.AFTER_SKY)
					minecraft.levelRenderer.renderSky(modelView, projection, partialTick, camera, false, () -> {});
				if (stage == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
					Vec3 eye = camera.getPosition();
					minecraft.levelRenderer.renderClouds(pose, modelView, projection, partialTick, eye.x, eye.y, eye.z);
					minecraft.levelRenderer.renderSnowAndRain(new LightTexture(), partialTick, eye.x, eye.y, eye.z);
				}
				NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, modelView, projection, timer, camera));
			}
		}
		GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.guiWidth(), minecraft.guiHeight());
		if (minecraft.level != null && !minecraft.options.hideGui) {
			NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, timer));
		}
		if (minecraft.screen != null) minecraft.screen.render(graphics, 0, 0, partialTick);
		lastGui = graphics;
		return graphics.lines();
	}

	/** The last frame's GUI. */
	public GuiGraphics lastGui() { return lastGui; }

	/** The last frame's fog colour (red, green, blue). */
	public float[] fog() { return fog.clone(); }

	/** A key goes down: the open screen takes it, else the key mappings on it. */
	public void press(int key) {
		GLFW.setKey(key, true);
		if (minecraft.screen != null) {
			minecraft.screen.keyPressed(key, 0, 0);
			return;
		}
		InputConstants.Key code = InputConstants.Type.KEYSYM.getOrCreate(key);
		KeyMapping.set(code, true);
		KeyMapping.click(code);
	}

	/** The key comes up again. */
	public void release(int key) {
		GLFW.setKey(key, false);
		KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(key), false);
	}

	/** A mouse button is pressed; true when a listener took the click from the game. */
	public boolean click(int button) {
		return NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS)).isCanceled();
	}

	/** The player leaves the world. */
	public void logout() {
		LocalPlayer player = minecraft.player;
		if (player == null) return;
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
		minecraft.setScreen(null);
		minecraft.level = null;
		minecraft.player = null;
		KeyMapping.releaseAll();
	}
}
