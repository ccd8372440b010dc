// Stand-in for Rimulib's ClientHooks (1.21.1): hooks into the client's camera and input. Shakes turn the
// view each frame (the pose they are given is read back as yaw, pitch and roll); two predicates say, while
// true, that the player's input is held and turning frozen. The hand is not drawn: its predicates are dropped.
package cyou.rimuru.rimulib.mc1211.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ClientHooks {
	/** Turns the view pose of a frame. */
	@FunctionalInterface
	public interface Shake {
		void apply(PoseStack pose, float partialTicks);
	}

	private static final List<Shake> SHAKES = new CopyOnWriteArrayList<>();
	private static final List<BooleanSupplier> HOLD_INPUT = new CopyOnWriteArrayList<>();
	private static final List<BooleanSupplier> FREEZE_TURN = new CopyOnWriteArrayList<>();

	static {
		RimulibClient.hook();
	}

	private ClientHooks() {
	}

	public static void shake(Shake shake) { SHAKES.add(shake); }

	public static void holdInput(BooleanSupplier when) { HOLD_INPUT.add(when); }

	public static void freezeTurn(BooleanSupplier when) { FREEZE_TURN.add(when); }

	public static void hideHand(BooleanSupplier when) {}

	public static boolean inputHeld() { return any(HOLD_INPUT); }

	public static boolean turnFrozen() { return any(FREEZE_TURN); }

	private static boolean any(List<BooleanSupplier> hooks) {
		for (BooleanSupplier hook : hooks) if (hook.getAsBoolean()) return true;
		return false;
	}

	/** Runs the shakes on a fresh pose; the turn they made, in degrees (yaw, pitch, roll). */
	static float[] shakes(float partialTicks) {
		if (SHAKES.isEmpty()) return new float[3];
		PoseStack pose = new PoseStack();
		for (Shake shake : SHAKES) shake.apply(pose, partialTicks);
		Vector3f angles = pose.last().pose().getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f());
		return new float[] {(float) Math.toDegrees(angles.y), (float) Math.toDegrees(angles.x), (float) Math.toDegrees(angles.z)};
	}
}
