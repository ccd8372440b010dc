/*
 * Runs one collapse strike on a server whose class loader also holds the ton618 carver, then
 * checks when the ground under the strike turns to air. The outer test only hands the work to
 * WithTon618.collapse inside that loader. That method starts a night server, plants a custom star
 * for the player, casts twice and steps the server, reading blocks around the target column the
 * strike's effect payload reports.
 */
package dev.ss22.hyperion.mc1211n;

import static dev.ss22.hyperion.mc1211n.HyperionServerTest.GROUND;
import static dev.ss22.hyperion.mc1211n.HyperionServerTest.block;
import static dev.ss22.hyperion.mc1211n.HyperionServerTest.cast;
import static dev.ss22.hyperion.mc1211n.HyperionServerTest.sent;
import static dev.ss22.hyperion.mc1211n.HyperionServerTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1211.net.RimuNet;

import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** A collapse strike with TON 618 installed; without it, HyperionServerTest sees the own hole carve. */
class Ton618CarveTest {
	@Test
	void aCollapseHoleIsCutByTon618sCarverFromTick648UntilItsCutIsDone() throws Throwable {
		// OptionalMods.with builds a loader that adds the named ton618 classes, and run calls the
		// static method collapse of WithTon618 inside it, which is why
		// HyperionTon618Carve.available() can report the carver there.
		OptionalMods.run(OptionalMods.with("ton618.standin"), WithTon618.class, "collapse");
	}

	/** Runs in the loader that holds TON 618's stand-in. */
	public static final class WithTon618 {
		public static void collapse() throws Exception {
			// A fresh temporary config directory keeps the custom-star file this run writes apart
			// from any other run's files.
			HyperionServerTest.config = Files.createTempDirectory("ss22-config");
			HyperionServerTest.load();
			assertTrue(HyperionTon618Carve.available());
			MinecraftServer server = HyperionServerTest.loader.startServer();
			ServerLevel level = server.overworld();
			level.setDayTime(18000);
			ServerPlayer p = HyperionServerTest.player(server, "Collapser", false, 0.5, 0.5);
			CustomStar star = new CustomStar().name("tiny").radius(10).hole(100);
			Vec3 up = new Vec3(0.3, 0.9, 0.3);
			assertTrue(star.aim(up));
			RimuNet.fromClient(p, CustomStarPayload.of(List.of(star)));
			HyperionServerTest.look(p, up);
			// The first cast is expected not to strike and the second to start the strike;
			// HyperionClientTest shows the same order, where the first press only locks the star.
			assertFalse(cast(p, 1f, 8f));
			assertTrue(cast(p, 1f, 8f));
			HyperionFxPayload fx = sent(p, HyperionFxPayload.class).get(0);
			assertTrue(fx.collapse());
			Vec3 target = fx.target();
			// Math.floor before the int cast picks the block column even for negative coordinates:
			// -0.5 floors to -1, where a bare cast would give 0.
			int x = (int) Math.floor(target.x), z = (int) Math.floor(target.z);
			Zombie mob = HyperionServerTest.zombie(level, target.x + 2, target.z);

			tick(server, 81);  // strike tick 640: the own carve never started
			assertNotSame(Blocks.AIR, block(level, x, GROUND - 2, z));
			tick(server, 2);  // tick 656: TON 618's cut opens at the centre, its reach still short
			assertSame(Blocks.AIR, block(level, x, GROUND - 2, z));
			assertNotSame(Blocks.AIR, block(level, x + 12, GROUND - 3, z));
			// The tick comments count eight strike ticks per step here: 640 + 2 × 8 = 656 and 656
			// + 17 × 8 = 792.
			tick(server, 17);  // tick 792, the strike still running: the cut is done, a ball of 1.5 x 10
			assertTrue(HyperionSpell.running(p.getUUID()));
			assertSame(Blocks.AIR, block(level, x + 12, GROUND - 3, z));  // wider than the own bowl there
			assertNotSame(Blocks.AIR, block(level, x + 16, GROUND - 3, z));
			tick(server, 30);
			assertFalse(HyperionSpell.running(p.getUUID()));
			assertEquals(20f, mob.getHealth());
		}
	}
}
