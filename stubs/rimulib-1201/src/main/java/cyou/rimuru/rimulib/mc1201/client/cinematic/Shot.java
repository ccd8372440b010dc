// Stand-in for Rimulib's Shot (1.20.1): one camera move of a cutscene, over film ticks [from, to),
// with a path that poses the camera; a sweep blends in from the shot before it over its first
// blend ticks, a cut does not.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

public final class Shot {
  /** Poses the camera: the subject, the frame's partial tick, and progress 0..1 through the shot. */
  @FunctionalInterface
  public interface Path {
    CameraPose pose(Subject subject, float partialTick, float progress);
  }

  final int from;
  final int to;
  final int blend;
  final Path path;

  Shot(int from, int to, int blend, Path path) {
    this.from = from;
    this.to = to;
    this.blend = blend;
    this.path = path;
  }

  public static Shot cut(int from, int to, Path path) {
    return new Shot(from, to, 0, path);
  }

  public static Shot sweep(int from, int to, int blend, Path path) {
    return new Shot(from, to, blend, path);
  }

  /** The pose at a film time. */
  CameraPose pose(Subject subject, float time, float partialTick) {
    float progress = (time - from) / Math.max(1, to - from);
    return path.pose(subject, partialTick, Math.max(0f, Math.min(1f, progress)));
  }
}
