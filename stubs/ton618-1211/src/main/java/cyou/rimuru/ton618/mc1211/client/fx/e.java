// Stand-in for TON 618's client effect base (1.21.1, its own short name `e`): an effect shown on the
// client with its tick and clock, where it started (c) and its centre (d). The effects shown live in
// one list; each client tick steps every effect and drops those that have ended.
package cyou.rimuru.ton618.mc1211.client.fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class e {
	public static final List<e> EFFECTS = new ArrayList<>();

	static {
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> stepAll());
	}

	public int tick;
	public double clock;
	public Vec3 c;
	public Vec3 d;

	protected e(Vec3 start, Vec3 centre) {
		this.c = start;
		this.d = centre;
	}

	/** Whether the effect has run its course. */
	protected abstract boolean over();

	protected void step() {
		tick++;
		clock += 1.0;
	}

	private static void stepAll() {
		EFFECTS.removeIf(fx -> {
			fx.step();
			return fx.over();
		});
	}
}
