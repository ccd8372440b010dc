// Stand-in for Rimulib's Terrain (1.21.1): where a film's camera can stand, read off the client level:
// clear of the ground, and with a line of sight to what it films.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Terrain {
	private Terrain() {
	}

	/** The point, raised where needed to stand a clearance above the ground under it. */
	public static Vec3 above(Vec3 point, double clearance) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) return point;
		int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(point.x), (int) Math.floor(point.z));
		return point.y < ground + clearance ? new Vec3(point.x, ground + clearance, point.z) : point;
	}

	/** The point, raised where needed (at most the range) until nothing blocks the view to the target. */
	public static Vec3 sighted(Vec3 from, Vec3 target, double range) {
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) return from;
		for (double lift = 0; lift <= range; lift += 2.0) {
			Vec3 eye = from.add(0, lift, 0);
			Vec3 to = target.subtract(eye).length() > range ? eye.add(target.subtract(eye).normalize().scale(range)) : target;
			if (level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null)).getType() == HitResult.Type.MISS)
				return eye;
		}
		return from.add(0, range, 0);
	}
}
