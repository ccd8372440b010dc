// Stand-in for Rimulib's PostFx (1.20.1): the post-effect chain. Mods register a capture (handed
// the frame's view and projection) and a frame step (handed the camera and partial tick); every
// rendered frame, once the level is drawn (RenderLevelStageEvent AFTER_LEVEL), the chain calls each
// registered capture and then each frame step, in the order they were registered.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.Map;
import java.util.LinkedHashMap;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public final class PostFx {
  @FunctionalInterface
  public interface Capture {
    void capture(Matrix4f view, Matrix4f projection);
  }

  @FunctionalInterface
  public interface Frame {
    void frame(Camera camera, float partialTick);
  }

  private record Entry(Capture capture, Frame frame) {}

  private static final Map<String, Entry> CHAIN = new LinkedHashMap<>();
  private static boolean hooked;

  private PostFx() {}

  /** Registers (or replaces) a mod's capture and frame step under its id. */
  public static synchronized void register(String id, Capture capture, Frame frame) {
    CHAIN.put(id, new Entry(capture, frame));
    if (!hooked) {
      hooked = true;
      MinecraftForge.EVENT_BUS.addListener(PostFx::afterLevel);
    }
  }

  private static void afterLevel(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
    Entry[] entries;
    synchronized (PostFx.class) {
      entries = CHAIN.values().toArray(new Entry[0]);
    }
    Matrix4f view = new Matrix4f(event.getPoseStack().m_85850_().m_252922_());
    Matrix4f projection = new Matrix4f(event.getProjectionMatrix());
    for (Entry entry : entries) entry.capture().capture(view, projection);
    for (Entry entry : entries) entry.frame().frame(event.getCamera(), event.getPartialTick());
  }
}
