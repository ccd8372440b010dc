// Stand-in for TON 618's client effect base (1.20.1, its own short name `e`): an effect shown on the
// client with its tick and clock, where it started (c) and its centre (d). The effects shown live in
// one list; each client tick steps every effect and drops those that have ended.
package cyou.rimuru.ton618.mc1201.client.fx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class e {
  public static final List<e> EFFECTS = new ArrayList<>();

  static {
    MinecraftForge.EVENT_BUS.addListener(e::stepAll);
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

  private static void stepAll(TickEvent.ClientTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    for (Iterator<e> it = EFFECTS.iterator(); it.hasNext(); ) {
      e fx = it.next();
      fx.step();
      if (fx.over()) it.remove();
    }
  }
}
