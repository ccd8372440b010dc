// Stand-in for Rimulib's CutsceneDirector (1.21.1): plays one film at a time (current, with the next one
// pending). Each client tick advances it; each frame it puts the game's camera where the film's shot
// says, blended in from the player's own view, and keeps the pose it showed. time(subject, partial)
// answers the film time of the subject's running film, NaN when that subject is not being filmed.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import cyou.rimuru.rimulib.mc1211.client.RimulibClient;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

public final class CutsceneDirector {
	private static Cutscene current;
	private static Cutscene pending;
	private static float lastWeight;
	private static boolean automatic = true;
	private static boolean enabled = true;
	private static CameraPose lastPose;

	static {
		RimulibClient.hook();
	}

	private CutsceneDirector() {
	}

	/** Starts a film, unless films are switched off or one of the same or higher priority runs. */
	public static void play(Cutscene scene) {
		if (!enabled || scene == null) return;
		if (active() && current.priority() >= scene.priority()) return;
		if (current != null) current.skip();
		current = scene;
	}

	public static boolean active() {
		return current != null && !current.finished();
	}

	/** Stops the film of this subject, if it is the one running. */
	public static void stop(Subject subject) {
		if (current != null && current.subject() == subject) {
			current.skip();
			current = pending;
			pending = null;
		}
	}

	/** The film time of this subject's running film at the frame's partial tick; NaN when it is not being filmed. */
	public static float time(Subject subject, float partialTick) {
		if (current == null || current.subject() != subject || current.finished()) return Float.NaN;
		return current.time(partialTick);
	}

	/** How much of the view this subject's film holds (0 when it is not being filmed). */
	public static float weight(Subject subject) {
		lastWeight = active() && current.subject() == subject ? current.weight(0.0f) : 0.0f;
		return lastWeight;
	}

	/** Whether effects may start their own films. */
	public static boolean automatic() { return automatic; }

	public static boolean setAutomatic(boolean on) {
		boolean was = automatic;
		automatic = on;
		return was;
	}

	/** Whether films are switched on (the player's setting). */
	public static boolean enabled() { return enabled; }

	public static boolean setEnabled(boolean on) {
		boolean was = enabled;
		enabled = on;
		if (!on && current != null) stop(current.subject());
		return was;
	}

	/** The film running, or null. */
	public static Cutscene current() { return active() ? current : null; }

	/** The pose the last frame was shown from, or null when no film ran. */
	public static CameraPose lastPose() { return lastPose; }

	/** A client tick: the film advances; a finished one gives way to the pending one. */
	public static void tick() {
		if (current == null) return;
		current.tick();
		if (current.finished()) {
			current = pending;
			pending = null;
		}
	}

	/** A frame: the camera goes where the film says. Returns the angles to show (yaw, pitch, roll), or null. */
	public static float[] frame(Camera camera, float partialTick, float yaw, float pitch) {
		if (!active()) {
			lastPose = null;
			return null;
		}
		CameraPose pose = current.pose(partialTick);
		if (pose == null) return null;
		float w = current.weight(partialTick);
		lastWeight = w;
		Vec3 eye = w >= 1.0f ? pose.eye() : camera.getPosition().lerp(pose.eye(), w);
		lastPose = new CameraPose(eye, pose.lookAt(), pose.fov(), pose.roll());
		camera.setPosition(eye);
		return new float[] {yaw + wrap(lastPose.yaw() - yaw) * w, pitch + (lastPose.pitch() - pitch) * w, pose.roll() * w};
	}

	private static float wrap(float degrees) {
		float d = degrees % 360.0f;
		return d >= 180.0f ? d - 360.0f : d < -180.0f ? d + 360.0f : d;
	}
}
