// Stand-in for Rimulib's client half (1.21.1): its listeners on the game bus, put up once when the first
// client part of the library is used. Each client tick advances the film (and, while input is held,
// drops the keys pressed); each frame places the camera for the film and the shakes, runs the post
// chain at the end of the level pass, and letterboxes a film that is not full-frame; logging in links
// the client's network channels to the server and logging out unlinks them.
package cyou.rimuru.rimulib.mc1211.client;

import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1211.client.render.PostFx;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class RimulibClient {
	private static boolean hooked;

	private RimulibClient() {
	}

	public static synchronized void hook() {
		if (hooked) return;
		hooked = true;
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClientPlayerNetworkEvent.LoggingIn.class,
				event -> RimuNetClient.connect(event.getPlayer()));
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientPlayerNetworkEvent.LoggingOut.class,
				event -> RimuNetClient.disconnect());
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClientTickEvent.Pre.class, event -> {
			if (ClientHooks.inputHeld()) KeyMapping.releaseAll();
		});
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CutsceneDirector.tick());
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, ViewportEvent.ComputeCameraAngles.class, event -> {
			float partial = (float) event.getPartialTick();
			float[] film = CutsceneDirector.frame(event.getCamera(), partial, event.getYaw(), event.getPitch());
			if (film != null) {
				event.setYaw(film[0]);
				event.setPitch(film[1]);
				event.setRoll(film[2]);
			}
			float[] shake = ClientHooks.shakes(partial);
			event.setYaw(event.getYaw() + shake[0]);
			event.setPitch(event.getPitch() + shake[1]);
			event.setRoll(event.getRoll() + shake[2]);
		});
		NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, event -> {
			if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL)
				PostFx.frame(event.getModelViewMatrix(), event.getProjectionMatrix(), event.getCamera(),
						event.getPartialTick().getGameTimeDeltaPartialTick(false));
		});
		NeoForge.EVENT_BUS.addListener(RenderGuiEvent.Post.class, event -> {
			Cutscene film = CutsceneDirector.current();
			if (film == null || film.isFullFrame()) return;
			int w = event.getGuiGraphics().guiWidth(), h = event.getGuiGraphics().guiHeight(), bar = h / 10;
			event.getGuiGraphics().fill(0, 0, w, bar, 0xFF000000);
			event.getGuiGraphics().fill(0, h - bar, w, h, 0xFF000000);
		});
	}
}
