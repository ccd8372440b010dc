// Stand-in for TON 618's ground-breaker (1.20.1, its own short name `c`): made for a level, a centre and
// the cast's Tuning, it holds the Cut that carves the hole, a ball of 400 blocks' radius per unit of power.
package cyou.rimuru.ton618.mc1201.hole;

import cyou.rimuru.rimulib.mc1201.skill.Tuning;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class c {
  private static final double RADIUS_PER_POWER = 400.0;

  private final CarveApi.Cut cut;

  public c(ServerLevel level, Vec3 centre, Tuning tuning) {
    this.cut = new CarveApi.Cut(level, centre, tuning.power() * RADIUS_PER_POWER);
  }
}
