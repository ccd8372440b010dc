/*
 * Tests the client's optional bridges in two worlds: WithBoth runs inside a class loader that also
 * holds the ton618 and Iris classes, while the plain tests run on this class path without them.
 * start builds that loader once, and every ordered test hands its work to a WithBoth method
 * through OptionalMods.run. WithBoth.start repeats HyperionClientTest.start inside the loader and
 * casts a collapsing strike that the later methods there keep stepping. The test without a number
 * runs in the tests' own class path and checks that the bridges fall back.
 */
package dev.ss22.hyperion.mc1211n.client;

import static dev.ss22.hyperion.mc1211n.client.HyperionClientTest.client;
import static dev.ss22.hyperion.mc1211n.client.HyperionClientTest.player;
import static dev.ss22.hyperion.mc1211n.client.HyperionClientTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.mc1211.net.RimuNet;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import cyou.rimuru.ton618.mc1211.client.fx.e;
import cyou.rimuru.ton618.mc1211.client.fx.i;

import dev.ss22.hyperion.mc1211n.CustomStar;
import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.OptionalMods;
import dev.ss22.hyperion.mc1211n.client.render.HyperionShaderPacks;
import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;

import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The client bridges to TON 618 and Iris: a game with both installed (their stand-ins, in a loader
 * of its own) takes them; the tests' own class path, without them, keeps the fallbacks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OptionalModsClientTest {
	/**
	 * Built once and shared, so all WithBoth methods work on the same game the start method
	 * created.
	 */
	static ClassLoader game;

	@BeforeAll
	static void start() throws Throwable {
		game = OptionalMods.with("ton618.standin", "iris.standin");
		OptionalMods.run(game, WithBoth.class, "start");
	}

	@Test
	@Order(1)
	void aShaderPackInUseSwitchesTheSkyToItsBakedTextures() throws Throwable {
		OptionalMods.run(game, WithBoth.class, "bakedSky");
	}

	@Test
	@Order(2)
	void aCollapseShowsTon618sHolePinnedAndGrownHoldsItThenClearsIt() throws Throwable {
		OptionalMods.run(game, WithBoth.class, "hole");
	}

	@Test
	void withoutThemNoHoleIsHandedOverAndTheSkyIsDrawnLive() {
		HyperionTon618.show(new Vec3(0, 80, 0), 60);
		assertFalse(HyperionTon618.shown());
		HyperionShaderPacks.update();
		assertFalse(HyperionShaderPacks.active());
	}

	/** Runs in the loader that holds both stand-ins: one game, the client joined to its operator. */
	public static final class WithBoth {
		public static void start() throws Exception {
			// This runs HyperionClientTest.start inside the loader, setting the client, player and
			// tick that the static imports here then use.
			HyperionClientTest.start();
			// a custom star whose strikes always collapse, locked and struck
			CustomStar star = new CustomStar().name("tiny").radius(10).hole(100);
			Vec3 up = new Vec3(0.3, 0.9, 0.3);
			assertTrue(star.aim(up));
			RimuNet.fromClient(player, CustomStarPayload.of(List.of(star)));
			HyperionClientTest.look(up);
			SkillHolder.tune(player, HyperionSkill.INSTANCE, new Tuning(1f, 1f, 1f));
			// The first cast is expected not to strike and the second to start it; tick(64) then
			// carries the strike forward before the next method runs.
			assertFalse(SkillSet.cast(player, HyperionSkill.INSTANCE));
			assertTrue(SkillSet.cast(player, HyperionSkill.INSTANCE));
			tick(64);
		}

		public static void bakedSky() {
			// The same frame drawn with no shader pack and then with one in use; the live frame
			// draws 24 sky vertices, while the baked frame draws the pack's sky texture in their
			// place.
			IrisApi.getInstance().setShaderPackInUse(false);
			client.frame(0.5f);
			List<String> live = List.copyOf(RenderSystem.DRAWN);
			IrisApi.getInstance().setShaderPackInUse(true);
			client.frame(0.5f);
			List<String> baked = List.copyOf(RenderSystem.DRAWN);
			assertTrue(live.contains("hyperion_sky: 24 vertices"), live.toString());
			assertTrue(HyperionShaderPacks.active());
			assertTrue(baked.stream().anyMatch(d -> d.startsWith("shooting_star_ss22_pack_sky_light")), baked.toString());
			assertFalse(baked.contains("hyperion_sky: 24 vertices"), baked.toString());
		}

		public static void hole() {
			// Steps up to 2000 frames, one tick each, until e.EFFECTS is not empty, then reads its
			// first entry as an i.
			for (int frames = 0; e.EFFECTS.isEmpty() && frames < 2000; frames++) frame();
			i hole = (i) e.EFFECTS.get(0);
			Vec3 where = hole.d;
			assertEquals(330, hole.tick);
			assertSame(where, hole.c);
			assertEquals(5.0 * 0.08, hole.w, 1e-6);  // 10 blocks across: grown from its seed
			// Overwriting d shows that twelve frames later it is again the same object as where,
			// and tick has advanced 12 to 342.
			hole.d = new Vec3(0, 0, 0);
			for (int k = 0; k < 12; k++) frame();
			assertTrue(HyperionFx.top().visuals().hole().on > 0f, "the show's own hole fades in too");
			assertTrue(e.EFFECTS.contains(hole));
			assertEquals(342, hole.tick);
			assertSame(where, hole.d);
			assertEquals(5.0, hole.w, 1e-6);
			for (int frames = 0; e.EFFECTS.contains(hole) && frames < 2000; frames++) frame();
			assertFalse(e.EFFECTS.contains(hole));
			// Waits up to 2000 frames for the entry to leave e.EFFECTS and expects that before
			// tick reaches 720.
			assertTrue(hole.tick < 720, "cleared as the show's hole faded, before it closed itself: " + hole.tick);
		}

		static void frame() {
			// One tick then one frame, matching how the client draws after each game step.
			tick(1);
			client.frame(0f);
		}
	}
}
