// Stand-in for Rimulib's Subject (1.21.1): what a film follows: where it stands and which way it faces.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import net.minecraft.world.phys.Vec3;

public interface Subject {
	Vec3 feet(float partialTick);

	Vec3 forward();

	/** A point turned about the vertical line through a centre by yaw degrees. */
	static Vec3 orbit(Vec3 point, Vec3 centre, float yawDegrees) {
		double a = Math.toRadians(yawDegrees), cos = Math.cos(a), sin = Math.sin(a);
		double dx = point.x - centre.x, dz = point.z - centre.z;
		return new Vec3(centre.x + dx * cos - dz * sin, point.y, centre.z + dx * sin + dz * cos);
	}
}
