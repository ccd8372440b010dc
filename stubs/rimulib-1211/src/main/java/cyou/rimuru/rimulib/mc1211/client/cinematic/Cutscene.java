// Stand-in for Rimulib's Cutscene (1.21.1): a titled film of shots about a subject. It keeps its own age (ticks
// played), film time (elapsed, advancing by speed each tick) and can be given a clock that maps the
// frame's partial tick to film time instead. It is finished once skipped or past its last shot.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import java.util.List;

public class Cutscene {
	/** Maps a frame's partial tick to film time. */
	@FunctionalInterface
	public interface Clock {
		float at(float partialTick);
	}

	private final Subject subject;
	private final String title;
	public final List<Shot> shots;
	private int age;
	private float elapsed;
	private float speed = 1.0f;
	private boolean skipped;
	private CameraRig rig;
	private boolean fullFrame;
	private boolean hardCut;
	/** Milliseconds over which the film blends in from the player's own view (none on a hard cut). */
	private int fadeIn = 500;
	private int priority;
	private Clock clock;

	public Cutscene(Subject subject, String tier, String title, int rgb, int flags, List<Shot> shots) {
		this.subject = subject;
		this.title = title;
		this.shots = shots;
	}

	public void clock(Clock clock) { this.clock = clock; }

	public void hardCut() { this.hardCut = true; }

	public void fullFrame() { this.fullFrame = true; }

	public void priority(int priority) { this.priority = priority; }

	public Subject subject() { return subject; }

	public String title() { return title; }

	public int priority() { return priority; }

	public boolean isFullFrame() { return fullFrame; }

	/** The film time of a frame. */
	public float time(float partialTick) {
		return clock != null ? clock.at(partialTick) : elapsed + partialTick * speed;
	}

	/** Where the last shot ends, in film ticks. */
	public int lastShotEnd() {
		int end = 0;
		for (Shot shot : shots) end = Math.max(end, shot.to);
		return end;
	}

	public boolean finished() {
		return skipped || time(0.0f) >= lastShotEnd();
	}

	void tick() {
		age++;
		elapsed += speed;
	}

	void skip() { skipped = true; }

	/** How far the film has blended in from the player's view (1 on a hard cut). */
	float weight(float partialTick) {
		return hardCut || fadeIn <= 0 ? 1.0f : Math.min(1.0f, (age + partialTick) * 50.0f / fadeIn);
	}

	/** The camera's pose at this frame: the shot under the film time, blended from the shot before over its blend ticks. */
	CameraPose pose(float partialTick) {
		float t = time(partialTick);
		Shot shot = null;
		Shot before = null;
		for (Shot s : shots) {
			if (s.from <= t) {
				if (shot != null && s.from >= shot.from) before = shot;
				if (shot == null || s.from >= shot.from) shot = s;
			}
		}
		if (shot == null) {
			if (shots.isEmpty()) return null;
			shot = shots.get(0);
		}
		CameraPose pose = shot.path.pose(shot, partialTick, shot.progress(t));
		if (shot.blend > 0 && before != null && t < shot.from + shot.blend) {
			float k = (t - shot.from) / shot.blend;
			pose = before.path.pose(before, partialTick, 1.0f).toward(pose, k * k * (3 - 2 * k));
		}
		return rig == null ? pose : rig.correct(this, shot, pose, partialTick);
	}
}
