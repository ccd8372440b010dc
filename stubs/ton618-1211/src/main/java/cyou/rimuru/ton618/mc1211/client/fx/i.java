// Stand-in for TON 618's black hole effect (1.21.1, its own short name `i`): the payload of the hole
// skill, received, becomes a hole of 200 blocks' radius (w) per unit of strength, appended to the
// effect list; it closes at effect tick 720.
package cyou.rimuru.ton618.mc1211.client.fx;

import cyou.rimuru.ton618.mc1211.hole.b;

import net.minecraft.world.phys.Vec3;

public final class i extends e {
	private static final int END = 720;
	private static final double RADIUS_PER_POWER = 200.0;

	public double w;

	private i(Vec3 start, Vec3 centre, double radius) {
		super(start, centre);
		this.w = radius;
	}

	/** Takes a payload of this skill's effect index; others are not this effect's. */
	public static void receive(b skill, cyou.rimuru.ton618.mc1211.net.e payload) {
		if (payload.index() != skill.index) return;
		EFFECTS.add(new i(new Vec3(payload.x(), payload.y(), payload.z()), new Vec3(payload.cx(), payload.cy(), payload.cz()),
				payload.power() * RADIUS_PER_POWER));
	}

	@Override
	protected boolean over() {
		return tick >= END;
	}
}
