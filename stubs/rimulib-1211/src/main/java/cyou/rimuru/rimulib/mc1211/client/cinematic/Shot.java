// Stand-in for Rimulib's Shot (1.21.1): one shot of a film, from one film tick to another, whose path
// gives the pose for each frame. A cut starts at once; a sweep blends in from the shot before over
// its first ticks.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

public final class Shot {
	/** The camera's pose on a frame: the shot, the frame's partial tick and how far the shot has got (0..1). */
	@FunctionalInterface
	public interface Path {
		CameraPose pose(Shot shot, float tick, float progress);
	}

	public final int from;
	public final int to;
	/** Ticks over which the shot blends in from the shot before; 0 is a cut. */
	public final int blend;
	public final Path path;

	private Shot(int from, int to, int blend, Path path) {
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

	/** How far film time t is through this shot, held to 0..1. */
	public float progress(float t) {
		return Math.max(0.0f, Math.min(1.0f, (t - from) / Math.max(1.0f, to - from)));
	}
}
