// Stand-in for Rimulib's PostFx (1.21.1): the shared chain of screen effects. Each mod registers, under
// its id, a capture of the level's matrices and a screen step; every frame, at the end of the level
// pass, each capture is called with that frame's matrices and then each screen step with the camera
// and partial tick. A step that throws is logged and the rest still run.
package cyou.rimuru.rimulib.mc1211.client.render;

import cyou.rimuru.rimulib.mc1211.client.RimulibClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PostFx {
	private static final Logger LOG = LoggerFactory.getLogger("Rimulib PostFx");

	@FunctionalInterface
	public interface Capture {
		void capture(Matrix4f view, Matrix4f projection);
	}

	@FunctionalInterface
	public interface Screen {
		void frame(Camera camera, float partialTick);
	}

	private record Entry(Capture capture, Screen screen) {}

	private static final Map<String, Entry> CHAIN = Collections.synchronizedMap(new LinkedHashMap<>());

	static {
		RimulibClient.hook();
	}

	private PostFx() {
	}

	public static void register(String id, Capture capture, Screen screen) {
		CHAIN.put(id, new Entry(capture, screen));
	}

	/** One frame of the chain. */
	public static void frame(Matrix4f view, Matrix4f projection, Camera camera, float partialTick) {
		Entry[] entries;
		synchronized (CHAIN) {
			entries = CHAIN.values().toArray(new Entry[0]);
		}
		for (Entry entry : entries) {
			try {
				entry.capture.capture(view, projection);
			} catch (RuntimeException e) {
				LOG.warn("A post-effect capture failed", e);
			}
		}
		for (Entry entry : entries) {
			try {
				entry.screen.frame(camera, partialTick);
			} catch (RuntimeException e) {
				LOG.warn("A post-effect screen step failed", e);
			}
		}
	}
}
