// Stand-in for Rimulib's Cutscene (1.20.1): a take of shots filming a subject, with its card
// (tier, title, colour) and how it plays: its clock (film ticks by the partial tick, or its own age
// and speed), hard cuts, full frame, fade-in and priority. The director plays it.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import java.util.List;

public final class Cutscene {
  /** The film time of a take at a partial tick. */
  @FunctionalInterface
  public interface Clock {
    float at(float partialTick);
  }

  private Subject subject;
  public final List<Shot> shots;
  private final String tier;
  private final String title;
  private final int colour;
  /** Ticks played. */
  private int age;
  /** Film ticks played (when the take keeps its own clock). */
  private float elapsed;
  private float speed = 1f;
  private boolean skipped;
  private CameraRig rig;
  private boolean fullFrame;
  private int fadeIn;
  private int priority;
  private boolean hardCut;
  private Clock clock;

  public Cutscene(Subject subject, String tier, String title, int colour, int zero, List<Shot> shots) {
    this.subject = subject;
    this.tier = tier;
    this.title = title;
    this.colour = colour;
    this.elapsed = zero;
    this.shots = shots;
  }

  /** Runs the take on another clock (film ticks by the partial tick). */
  public void clock(Clock clock) {
    this.clock = clock;
  }

  /** No blending in from the player's view, nor out to it. */
  public void hardCut() {
    hardCut = true;
  }

  /** No letterbox bars. */
  public void fullFrame() {
    fullFrame = true;
  }

  /** A take of higher priority displaces one of lower. */
  public void priority(int priority) {
    this.priority = priority;
  }

  /** The film tick the last shot ends at. */
  public int lastShotEnd() {
    int end = 0;
    for (Shot shot : shots) end = Math.max(end, shot.to);
    return end;
  }

  /** Skipped, or played past its last shot. */
  public boolean finished() {
    return skipped || time(0f) >= lastShotEnd();
  }

  Subject subject() {
    return subject;
  }

  int priorityLevel() {
    return priority;
  }

  int fadeInMillis() {
    return fadeIn;
  }

  void skip() {
    skipped = true;
  }

  /** The film time at the partial tick. */
  float time(float partialTick) {
    return clock != null ? clock.at(partialTick) : elapsed + speed * partialTick;
  }

  /** One game tick of playing. */
  void tick() {
    age++;
    elapsed += speed;
  }

  /** The camera pose at the partial tick: the shot on at the film time, blended in from the one before. */
  CameraPose pose(float partialTick) {
    float time = time(partialTick);
    Shot on = null;
    Shot before = null;
    for (Shot shot : shots) {
      if (shot.from <= time && (on == null || shot.from >= on.from)) {
        before = on;
        on = shot;
      }
    }
    if (on == null) return null;
    CameraPose pose = on.pose(subject, time, partialTick);
    if (on.blend > 0 && before != null && time - on.from < on.blend) {
      pose = before.pose(subject, time, partialTick).mix(pose, (time - on.from) / on.blend);
    }
    return rig == null ? pose : rig.correct(this, subject, pose, partialTick);
  }

  @Override
  public String toString() {
    return String.format("%s \"%s\" (%s, #%06X)%s", tier, title, shots.size() + " shots",
        colour & 0xFFFFFF, hardCut ? " hard cut" : "") + (fullFrame ? " full frame" : "");
  }
}
