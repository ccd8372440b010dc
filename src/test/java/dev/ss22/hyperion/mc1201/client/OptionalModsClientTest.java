/*
 * Checks the client's bridges to the TON 618 and Iris mods from both sides. The ordered tests act
 * on one game that start sets up inside the loader built by OptionalMods.with, reaching it only
 * through OptionalMods.run, which calls a named static method of WithBoth as that loader has it.
 * bakedSky and then hole check what the client does while both mods are present. The unordered
 * test calls the same bridge classes directly from the test class path, where neither mod is
 * present, and expects their inert results.
 */
package dev.ss22.hyperion.mc1201.client;

import static dev.ss22.hyperion.mc1201.client.HyperionClientTest.client;
import static dev.ss22.hyperion.mc1201.client.HyperionClientTest.player;
import static dev.ss22.hyperion.mc1201.client.HyperionClientTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import cyou.rimuru.ton618.mc1201.client.fx.e;
import cyou.rimuru.ton618.mc1201.client.fx.i;

import dev.ss22.hyperion.mc1201.CustomStar;
import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.OptionalMods;
import dev.ss22.hyperion.mc1201.client.render.HyperionShaderPacks;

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
   * Built once in start and kept for the whole class, so the two ordered tests see the player,
   * star and strike that WithBoth.start created.
   */
  static ClassLoader game;

  @BeforeAll
  static void start() throws Throwable {
    game = OptionalMods.with("ton618.standin", "iris.standin");
    // Every ordered test depends on this having run: the hole test only waits for an effect the
    // strike set off here.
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
    // Run from the test class path, so show has nothing to hand the hole to and shown stays false;
    // update finds no shader pack, so active stays false.
    HyperionTon618.show(new Vec3(0, 80, 0), 60);
    assertFalse(HyperionTon618.shown());
    HyperionShaderPacks.update();
    assertFalse(HyperionShaderPacks.active());
  }

  /** Runs in the loader that holds both stand-ins: one game, the client joined to its operator. */
  public static final class WithBoth {
    /**
     * The first cast finds no lock, so it locks the star the player is looking at and returns
     * false; the second spends that lock on a strike and returns true. Calling look with the same
     * vector the star was aimed at is what puts the star in view for the first cast.
     */
    public static void start() throws Exception {
      HyperionClientTest.start();
      // a custom star whose strikes always collapse, locked and struck
      CustomStar star = new CustomStar().name("TINY").radius(10).hole(100);
      Vec3 up = new Vec3(0.3, 0.9, 0.3);
      assertTrue(star.aim(up));
      HyperionStars.own(player.m_20148_(), List.of(star));
      HyperionClientTest.look(up);
      assertFalse(SkillSet.cast(player, HyperionSkill.INSTANCE, 1f, 1f));
      assertTrue(SkillSet.cast(player, HyperionSkill.INSTANCE, 1f, 1f));
      // Lets the strike run for a while, so the later tests meet it already in progress.
      tick(64);
    }

    public static void bakedSky() {
      IrisApi.getInstance().setShaderPackInUse(false);
      // Draws one frame at partial tick 0.5 with no shader pack; the live sky shows up as a
      // 24-quad draw.
      List<String> live = client.frame(0.5f).draws();
      assertTrue(live.stream().anyMatch(d -> d.startsWith("hyperion_sky QUADS x24")), live.toString());
      IrisApi.getInstance().setShaderPackInUse(true);
      List<String> baked = client.frame(0.5f).draws();
      assertTrue(HyperionShaderPacks.active());
      // With a pack in use, the sky is expected to come from the sky_light texture, and the live
      // 24-quad draw must be gone.
      assertTrue(baked.stream().anyMatch(d -> d.contains(" on shooting_star_ss22:sky_light ")), baked.toString());
      assertTrue(baked.stream().noneMatch(d -> d.startsWith("hyperion_sky QUADS x24")), baked.toString());
    }

    public static void hole() {
      // The 2000-frame cap keeps the wait finite; if no effect ever appears, get(0) fails the
      // test.
      for (int frames = 0; e.EFFECTS.isEmpty() && frames < 2000; frames++) frame();
      i hole = (i) e.EFFECTS.get(0);
      Vec3 where = hole.d;
      assertEquals(330, hole.tick);
      assertSame(where, hole.c);
      assertEquals(5.0 * 0.08, hole.w, 1e-6);  // 10 blocks across: grown from its seed
      // Overwritten on purpose: the assertSame after the next 12 frames shows that the client puts
      // back the very same vector it held before.
      hole.d = new Vec3(0, 0, 0);
      for (int k = 0; k < 12; k++) frame();
      assertTrue(HyperionFx.top().visuals().hole().on > 0f, "the show's own hole fades in too");
      assertTrue(e.EFFECTS.contains(hole));
      // 330 plus the 12 frames just drawn.
      assertEquals(342, hole.tick);
      assertSame(where, hole.d);
      assertEquals(5.0, hole.w, 1e-6);
      for (int frames = 0; e.EFFECTS.contains(hole) && frames < 2000; frames++) frame();
      assertFalse(e.EFFECTS.contains(hole));
      // The effect must leave the list before its tick reaches 720; that the exit came from the
      // client is what the message states.
      assertTrue(hole.tick < 720, "cleared as the show's hole faded, before it closed itself: " + hole.tick);
    }

    /**
     * Advances the game by one tick and then draws one frame at partial tick 0, so ticks and
     * frames stay in step.
     */
    static void frame() {
      tick(1);
      client.frame(0f);
    }
  }
}
