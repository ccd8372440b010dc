// Stand-in for Rimulib's CameraPose (1.21.1): where a film's camera stands, what it looks at, its
// field of view and roll (degrees).
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import net.minecraft.world.phys.Vec3;

public final class CameraPose {
	private final Vec3 eye;
	private final Vec3 lookAt;
	private final float fov;
	private final float roll;

	public CameraPose(Vec3 eye, Vec3 lookAt, float fov, float roll) {
		this.eye = eye;
		this.lookAt = lookAt;
		this.fov = fov;
		this.roll = roll;
	}

	public Vec3 eye() { return eye; }

	public Vec3 lookAt() { return lookAt; }

	public float fov() { return fov; }

	public float roll() { return roll; }

	/** Yaw toward the look-at point, in the game's convention (0 faces +z, 90 faces -x). */
	public float yaw() {
		Vec3 d = lookAt.subtract(eye);
		return (float) Math.toDegrees(Math.atan2(-d.x, d.z));
	}

	/** Pitch toward the look-at point (positive looks down). */
	public float pitch() {
		Vec3 d = lookAt.subtract(eye);
		return (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
	}

	/** The pose a share t of the way from this one to another. */
	public CameraPose toward(CameraPose other, float t) {
		return new CameraPose(eye.lerp(other.eye, t), lookAt.lerp(other.lookAt, t), fov + (other.fov - fov) * t, roll + (other.roll - roll) * t);
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "eye %.1f %.1f %.1f looking at %.1f %.1f %.1f, fov %.0f", eye.x, eye.y, eye.z, lookAt.x, lookAt.y, lookAt.z, fov);
	}
}
