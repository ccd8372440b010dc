package dev.ss22.hyperion.mc1201;

import static dev.ss22.hyperion.mc1201.HyperionServerTest.GROUND;
import static dev.ss22.hyperion.mc1201.HyperionServerTest.block;
import static dev.ss22.hyperion.mc1201.HyperionServerTest.cast;
import static dev.ss22.hyperion.mc1201.HyperionServerTest.of;
import static dev.ss22.hyperion.mc1201.HyperionServerTest.tick;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A collapse strike with TON 618 installed; without it, HyperionServerTest sees the own hole carve. */
class Ton618CarveTest {
  @Test
  void aCollapseHoleIsCutByTon618sCarverFromTick648UntilItsCutIsDone() throws Throwable {
    OptionalMods.run(OptionalMods.with("ton618.standin"), WithTon618.class, "collapse");
  }

  /** Runs in the loader that holds TON 618's stand-in. */
  public static final class WithTon618 {
    public static void collapse() throws Exception {
      HyperionServerTest.load();
      assertTrue(HyperionTon618Carve.available());
      ServerLevel level = HyperionServerTest.level();
      level.setDayTime(18000);
      List<Object> inbox = new ArrayList<>();
      ServerPlayer p = HyperionServerTest.player(level, "Collapser", 0, 0.5, 0.5, inbox);
      CustomStar star = new CustomStar().name("TINY").radius(10).hole(100);
      Vec3 up = new Vec3(0.3, 0.9, 0.3);
      assertTrue(star.aim(up));
      HyperionStars.own(p.m_20148_(), List.of(star));
      HyperionServerTest.look(p, up);
      assertFalse(cast(p, 1f, 8f));
      assertTrue(cast(p, 1f, 8f));
      HyperionFxPayload fx = of(inbox, HyperionFxPayload.class).get(0);
      assertTrue(fx.collapse());
      Vec3 target = fx.target();
      int x = (int) Math.floor(target.f_82479_), z = (int) Math.floor(target.f_82481_);
      Mob mob = HyperionServerTest.mob(level, target.f_82479_ + 2, target.f_82481_, 20f);

      tick(level, 81);  // strike tick 640: the own carve never started
      assertNotSame(Blocks.f_50016_, block(level, x, GROUND - 3, z));
      tick(level, 2);  // tick 656: TON 618's cut opens at the centre, its reach still short
      assertSame(Blocks.f_50016_, block(level, x, GROUND - 3, z));
      assertNotSame(Blocks.f_50016_, block(level, x + 12, GROUND - 3, z));
      tick(level, 17);  // tick 792, the strike still running: the cut is done, a ball of 1.5 x 10
      assertTrue(HyperionSpell.running(p.m_20148_()));
      assertSame(Blocks.f_50016_, block(level, x + 12, GROUND - 3, z));
      assertSame(Blocks.f_50016_, block(level, x, GROUND - 14, z));  // deeper than the own bowl's 6.3
      assertNotSame(Blocks.f_50016_, block(level, x, GROUND - 16, z));
      tick(level, 30);
      assertFalse(HyperionSpell.running(p.m_20148_()));
      assertTrue(mob.hurts().isEmpty());
    }
  }
}
