// Stand-in for Rimulib's CutsceneDirector (1.20.1): plays one cutscene at a time on the client
// camera. A take plays from play() (refused while cutscenes are off; a running take of equal or
// higher priority keeps the camera and the new one waits as pending); each client tick it advances
// and, once finished, gives way to the pending take when the director runs automatically. Each
// frame, as the camera's angles are computed, it places the camera at the take's pose.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public final class CutsceneDirector {
  private static Cutscene current;
  private static Cutscene pending;
  /** The weight the running take had in the last frame (0..1, growing over its fade-in). */
  private static float lastWeight;
  private static boolean enabled = true;
  private static boolean automatic = true;
  /** The take the fade-in is timed for, and when it was first shown (ms). */
  private static Cutscene shown;
  private static long shownAt;

  static {
    MinecraftForge.EVENT_BUS.addListener(CutsceneDirector::tick);
    MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, CutsceneDirector::frame);
  }

  private CutsceneDirector() {}

  /** A take holds the camera. */
  public static synchronized boolean active() {
    return current != null && !current.finished();
  }

  /** The "spell cutscenes" option. */
  public static synchronized boolean enabled() {
    return enabled;
  }

  public static synchronized void setEnabled(boolean on) {
    enabled = on;
    if (!on) {
      current = null;
      pending = null;
    }
  }

  /** Whether a waiting take follows the running one by itself. */
  public static synchronized boolean automatic() {
    return automatic;
  }

  public static synchronized void setAutomatic(boolean on) {
    automatic = on;
  }

  public static synchronized void play(Cutscene scene) {
    if (!enabled || scene == null) return;
    if (active() && current.priorityLevel() >= scene.priorityLevel()) {
      pending = scene;
      return;
    }
    current = scene;
  }

  /** Stops the take filming the subject (running or waiting). */
  public static synchronized void stop(Subject subject) {
    if (pending != null && pending.subject() == subject) pending = null;
    if (current != null && current.subject() == subject) {
      current.skip();
      current = null;
      if (automatic) promote();
    }
  }

  /** The film time of the subject's running take at the partial tick; NaN when it is not filmed. */
  public static synchronized float time(Subject subject, float partialTick) {
    return current != null && current.subject() == subject ? current.time(partialTick) : Float.NaN;
  }

  /** How much the subject's running take holds the camera (0..1). */
  public static synchronized float weight(Subject subject) {
    if (current == null || current.subject() != subject) return 0f;
    if (shown != current) {
      shown = current;
      shownAt = System.currentTimeMillis();
    }
    int fade = current.fadeInMillis();
    return fade <= 0 ? 1f : Math.min(1f, (System.currentTimeMillis() - shownAt) / (float) fade);
  }

  private static void promote() {
    current = pending;
    pending = null;
  }

  private static synchronized void tick(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END || current == null) return;
    current.tick();
    if (current.finished()) {
      current = null;
      if (automatic) promote();
    }
  }

  private static synchronized void frame(ViewportEvent.ComputeCameraAngles event) {
    if (!active()) return;
    float partialTick = (float) event.getPartialTick();
    CameraPose pose = current.pose(partialTick);
    if (pose == null) return;
    lastWeight = weight(current.subject());
    Camera camera = event.getCamera();
    camera.place(pose.eye(), pose.yaw(), pose.pitch());
    event.setYaw(pose.yaw());
    event.setPitch(pose.pitch());
  }
}
