/*
 * Runs the mod's server code on a dedicated-server load and checks its registries, command, star
 * locks, strikes and collapse strikes. load() registers the three server-to-client payloads and
 * installs StarBridge once for the class. Each test then builds its own level and players through
 * the helpers below. Every player's client accepts every channel and decodes what it receives into
 * a list, so tests read the payloads in the order they were sent. dropStrikes() clears running
 * spells after each test because that state is static.
 */
package dev.ss22.hyperion.mc1201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1201.net.HyperionStarLockPayload;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.shootingstar.mc1201.ShootingStar;

/** The server side of the 1.20.1 tree, through its code as the mod joins it. */
class HyperionServerTest {
  /**
   * Every level, player and mob sits at this height, so fx.ground() and the block checks measure
   * from it.
   */
  static final int GROUND = 64;
  static StandInLoader loader;

  /** Hooks registration on its mod bus as HyperionMod's constructor does. */
  @Mod(HyperionMod.MOD_ID)
  static final class ServerSide {
    ServerSide() {
      var bus = FMLJavaModLoadingContext.get().getModEventBus();
      HyperionSounds.register(bus);
      HyperionBlocks.register(bus);
    }
  }

  @BeforeAll
  static void load() throws Exception {
    // Loads ShootingStar and ServerSide for the dedicated server; the registry and skill-set tests
    // depend on what their constructors register.
    loader = StandInLoader.load(Dist.DEDICATED_SERVER, ShootingStar.class, ServerSide.class);
    // The channels and the join of HyperionMod's setup.
    RimuNet.s2c(HyperionFxPayload.PACKET);
    RimuNet.s2c(HyperionStarLockPayload.PACKET);
    RimuNet.s2c(CustomStarSyncPayload.PACKET);
    // joinsTheStellarRemoteWithAKeySlot checks after this call that the bridge reports itself
    // installed with an empty problem and that HyperionSkill sits fourth on the remote.
    StarBridge.install();
    // Starts with no custom star set; the collapse test supplies its own through
    // HyperionStars.own.
    HyperionStars.setCustom(null);
  }

  @AfterEach
  void dropStrikes() {
    // Strikes live in static state, so a spell left running by one test could still be ticked by
    // the next test's tick() calls.
    HyperionSpell.clear();
  }

  // ------------------------------------------------------------------------------ the rig

  static ServerLevel level() {
    // A fresh level per test keeps blocks, entities and day time apart, but static state such as
    // the collapse chance carries over.
    return new ServerLevel(Level.f_46428_, GROUND);
  }

  /** A player on the ground at x, z, with a client that takes every channel and keeps what it decodes. */
  static ServerPlayer player(ServerLevel level, String name, int permission, double x, double z, List<Object> inbox) {
    ServerPlayer p = new ServerPlayer(level, UUID.randomUUID(), name, permission);
    p.setPos(x, GROUND, z);
    level.addEntity(p);
    // Decoding looks up the packet registered for the channel, which load() arranges for the three
    // payloads; each decoded object is appended to inbox.
    RimuNet.connect(p, new RimuNet.Client() {
      @Override
      public boolean accepts(ResourceLocation channel) {
        return true;
      }

      @Override
      public void deliver(ResourceLocation channel, FriendlyByteBuf bytes) {
        inbox.add(RimuNet.s2cPacket(channel).decode(bytes));
      }
    });
    // joinsTheStellarRemoteWithAKeySlot shows SkillSet.of(HyperionSkill) is this set, so giving it
    // lets cast() reach the skill.
    SkillHolder.give(p, ShootingStar.REMOTE);
    return p;
  }

  static Mob mob(ServerLevel level, double x, double z, float health) {
    Mob m = new Mob(level, "zombie", health);
    m.setPos(x, GROUND, z);
    level.addEntity(m);
    return m;
  }

  static void look(ServerPlayer p, Vec3 at) {
    Vec3 d = at.m_82541_();
    p.setRot((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), (float) -Math.toDegrees(Math.asin(d.f_82480_)));
  }

  /** A server tick as HyperionMod's listener runs it. */
  static void tick(ServerLevel level, int times) {
    // The order matches the listener: level, then spells, then star locks. The tests count ticks
    // against this loop, for example 114 and then 1 to reach a strike's impact.
    for (int i = 0; i < times; i++) {
      level.tick();
      HyperionSpell.tickAll();
      HyperionStars.tickAll();
    }
  }

  /**
   * In these tests it returns false when a cast only locks a star or is refused, and true when it
   * starts a strike.
   */
  static boolean cast(ServerPlayer p, float power, float speed) {
    return SkillSet.cast(p, HyperionSkill.INSTANCE, power, speed);
  }

  static List<String> text(List<Component> lines) {
    return lines.stream().map(Component::getString).toList();
  }

  /**
   * Keeps inbox order, so get(1) is the second payload of that type, not the second item in the
   * inbox.
   */
  static <T> List<T> of(List<Object> inbox, Class<T> type) {
    return inbox.stream().filter(type::isInstance).map(type::cast).toList();
  }

  /**
   * Returns the Block at that position, so tests can compare it by identity with registered
   * blocks.
   */
  static Block block(ServerLevel level, int x, int y, int z) {
    return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
  }

  // ------------------------------------------------------------------------------ the jobs

  @Test
  void registersTwelveSoundsFiveCoresTheirItemsAndTheNaturalTab() {
    // Twelve ids, each prefixed hyperion_, must resolve. The pick sound must also be the same
    // object that HyperionSounds holds.
    Registry<?> sounds = Registry.of(Registries.f_256840_);
    for (String s : new String[] {"mark", "riser", "wind", "boom", "burst", "crack", "sizzle", "dusk", "hum", "after", "title", "pick"}) {
      assertNotNull(sounds.get(HyperionMod.id("hyperion_" + s)), s);
    }
    assertSame(HyperionSounds.PICK, sounds.get(HyperionMod.id("hyperion_pick")));
    List<Item> natural = loader.tab(new ResourceLocation("natural_blocks")).items();
    // Each of the five cores is looked up by name in the block and item registries. Its item must
    // wrap that block and appear in the natural blocks tab, while the combat tab stays empty.
    for (int i = 0; i < 5; i++) {
      Block core = Registry.of(Registries.f_256747_).get(HyperionMod.id(HyperionBlocks.NAMES[i]));
      assertSame(HyperionBlocks.CORES[i], core);
      Item item = Registry.of(Registries.f_256913_).get(HyperionMod.id(HyperionBlocks.NAMES[i]));
      assertSame(core, ((BlockItem) item).getBlock());
      assertTrue(natural.contains(item), HyperionBlocks.NAMES[i]);
    }
    assertTrue(loader.tab(new ResourceLocation("combat")).items().isEmpty());
  }

  @Test
  void joinsTheStellarRemoteWithAKeySlot() {
    assertTrue(StarBridge.installed());
    assertEquals("", StarBridge.problem());
    assertSame(ShootingStar.REMOTE, SkillSet.of(HyperionSkill.INSTANCE));
    // HyperionSkill follows the three ShootingStar skills, which is why skillIndex is 3 and the
    // casting test sees fx.skill() of 3.
    assertEquals(List.of(ShootingStar.STARFALL, ShootingStar.COMET, ShootingStar.TWINKLE, HyperionSkill.INSTANCE),
        ShootingStar.REMOTE.skills);
    assertEquals(3, StarBridge.skillIndex());
  }

  @Test
  void helpShowsTheFourTipsToAnyone() {
    ServerLevel level = level();
    ServerPlayer plain = player(level, "Plain", 0, 0.5, 0.5, new ArrayList<>());
    Commands commands = new Commands();
    // A null config directory is enough for help, and help answers a player created with
    // permission 0 despite the predicate passed here.
    HyperionCommand.register(commands.getDispatcher(), null, s -> s.m_6761_(2));
    assertEquals(1, commands.performPrefixedCommand(new CommandSourceStack(plain), "/ss22hyperion help"));
    List<String> chat = text(plain.chat());
    assertEquals(4, chat.size());
    assertTrue(chat.get(1).contains("lock"), chat.get(1));
    // Each shown line differs from the raw TIPS entry, so help does not send the tips verbatim.
    for (int i = 0; i < 4; i++) assertNotEquals(HyperionText.TIPS[i], chat.get(i));
  }

  @Test
  void collapseIsReportedSetSavedReadBackAndReset(@TempDir Path config) throws Exception {
    ServerLevel level = level();
    ServerPlayer op = player(level, "Op", 2, 0.5, 0.5, new ArrayList<>());
    ServerPlayer other = player(level, "OtherOp", 4, 9.5, 0.5, new ArrayList<>());
    Commands commands = new Commands();
    // config is a fresh temporary directory, so the properties file starts absent and the first
    // report is the 10% default.
    HyperionCommand.register(commands.getDispatcher(), config.toFile(), s -> s.m_6761_(2));
    commands.performPrefixedCommand(new CommandSourceStack(op), "/ss22hyperion collapse");
    commands.performPrefixedCommand(new CommandSourceStack(op), "/ss22hyperion collapse 25");
    assertEquals(List.of("Collapse chance: 10%", "Collapse chance set to 25%"), text(op.chat()));
    // OtherOp, with permission 4, sees the change in brackets with the sender's name, while the
    // sender's own lines are unbracketed.
    assertEquals(List.of("[Op: Collapse chance set to 25%]"), text(other.chat()));
    assertTrue(Files.readString(config.resolve("ss22-hyperion.properties")).contains("collapse_chance=0.25"));

    // Registering again on a new dispatcher rereads the file, which shows the saved 0.25 survives.
    HyperionCommand.register(new Commands().getDispatcher(), config.toFile(), s -> s.m_6761_(2));
    assertEquals(0.25f, HyperionCommand.collapse());
    // reset brings back 10% and rewrites the file as 0.1.
    commands.performPrefixedCommand(new CommandSourceStack(op), "/ss22hyperion collapse reset");
    assertEquals("Collapse chance set to 10%", text(op.chat()).get(2));
    assertTrue(Files.readString(config.resolve("ss22-hyperion.properties")).contains("collapse_chance=0.1"));
  }

  // ------------------------------------------------------------------------------ command rules

  @Test
  void collapseFileFallsBackAndTheCommandRefusesPlainPlayersAndBadInput(@TempDir Path config) throws Exception {
    File file = config.resolve("ss22-hyperion.properties").toFile();
    Commands commands = new Commands();
    HyperionCommand.register(commands.getDispatcher(), config.toFile(), s -> s.m_6761_(2));
    assertEquals(0.1f, HyperionCommand.collapse());  // missing
    Files.writeString(file.toPath(), "collapse_chance=lots\n");
    HyperionCommand.register(commands.getDispatcher(), config.toFile(), s -> s.m_6761_(2));
    assertEquals(0.1f, HyperionCommand.collapse());  // not a number
    Files.writeString(file.toPath(), "collapse_chance=1.7\n");
    HyperionCommand.register(commands.getDispatcher(), config.toFile(), s -> s.m_6761_(2));
    assertEquals(1f, HyperionCommand.collapse());  // clamped

    ServerLevel level = level();
    ServerPlayer plain = player(level, "Plain", 0, 0.5, 0.5, new ArrayList<>());
    ServerPlayer op = player(level, "Op", 2, 0.5, 0.5, new ArrayList<>());
    // Both commands return 0. The plain player's error has a second line ending in the marker, and
    // 150 exceeds the argument's 100 limit, so the clamped 1 stays.
    assertEquals(0, commands.performPrefixedCommand(new CommandSourceStack(plain), "/ss22hyperion collapse 50"));
    assertEquals(0, commands.performPrefixedCommand(new CommandSourceStack(op), "/ss22hyperion collapse 150"));
    assertEquals(1f, HyperionCommand.collapse());
    assertTrue(text(plain.chat()).get(1).endsWith("<--[HERE]"), text(plain.chat()).toString());
    assertEquals("Float must not be more than 100.0, found 150.0", text(op.chat()).get(0));
  }

  // ------------------------------------------------------------------------------ casting

  @Test
  void castingTipsOnceThenLocksTheStarInViewThenStrikesAndRefusesWhileItFalls() {
    ServerLevel level = level();
    level.setDayTime(6000);  // noon: Sol straight up
    List<Object> inbox = new ArrayList<>();
    ServerPlayer p = player(level, "Caster", 0, 0.5, 0.5, inbox);
    // Facing straight up at noon, the caster's view falls on Sol.
    p.setRot(0, -90);

    // The first cast returns false. It sends the four tips and a lock for Sol with an empty custom
    // id, and the pick sound is the first one played.
    assertFalse(cast(p, 1f, 1f));  // locks
    assertEquals(4, p.chat().size());
    assertEquals(List.of(new HyperionStarLockPayload(HyperionStars.SOL, "")), of(inbox, HyperionStarLockPayload.class));
    assertEquals(HyperionSounds.PICK, level.sounds().get(0).sound());

    // The second cast spends the lock. An unlock payload with star -1 follows, and the fx carries
    // Sol, radius 56 at power 1, and skill slot 3.
    assertTrue(cast(p, 1f, 1f));  // spends the lock on a strike
    assertEquals(new HyperionStarLockPayload(-1, ""), of(inbox, HyperionStarLockPayload.class).get(1));
    HyperionFxPayload fx = of(inbox, HyperionFxPayload.class).get(0);
    assertEquals(HyperionStars.SOL, fx.star());
    assertEquals(56f, fx.radiusBlocks());
    assertEquals(3, fx.skill());

    // While the strike falls, a third cast is refused on the action bar. Chat stays at four lines,
    // so the tips are shown only once.
    assertFalse(cast(p, 1f, 1f));
    assertEquals(List.of("SS-22 \u00b7 Hyperion is already falling"), text(p.actionBar()));
    assertEquals(4, p.chat().size());
  }

  @Test
  void locksLastFourHundredTicksAndDropInRainOrWhenTheDayTurns() {
    ServerLevel level = level();
    level.setDayTime(6000);
    List<Object> inbox = new ArrayList<>();
    ServerPlayer p = player(level, "Locker", 0, 0.5, 0.5, inbox);
    p.setRot(0, -90);
    assertFalse(cast(p, 1f, 1f));
    // The lock is still held after 400 ticks, and tick 401 produces the unlock payload at index 1.
    tick(level, 400);
    assertTrue(HyperionStars.held(p, HyperionStars.ALL.get(HyperionStars.SOL), level.m_46467_()));
    tick(level, 1);
    assertEquals(new HyperionStarLockPayload(-1, ""), of(inbox, HyperionStarLockPayload.class).get(1));

    HyperionStars.Star sol = HyperionStars.ALL.get(HyperionStars.SOL);
    // The inbox then holds the first lock, its unlock, this lock and the rain drop: four payloads,
    // after a single tickAll.
    HyperionStars.lock(p, sol, level.m_46467_());
    level.setRaining(true);
    HyperionStars.tickAll();
    assertEquals(4, of(inbox, HyperionStarLockPayload.class).size());

    level.setRaining(false);
    // 11999 is one tick before the day turns. After one tick the unlock lands at index 5, and take
    // finds nothing held.
    level.setDayTime(11999);
    HyperionStars.lock(p, sol, level.m_46467_());
    tick(level, 1);
    assertEquals(new HyperionStarLockPayload(-1, ""), of(inbox, HyperionStarLockPayload.class).get(5));
    assertNull(HyperionStars.take(p, level.m_46467_()));
  }

  // ------------------------------------------------------------------------------ the strike

  @Test
  void strikeClearsLiftsWardsSendsDamagesCarvesPlacesTheHeartAndSettles() {
    ServerLevel level = level();
    List<Object> casterInbox = new ArrayList<>(), nearInbox = new ArrayList<>(), farInbox = new ArrayList<>();
    ServerPlayer caster = player(level, "Caster", 0, 0.5, 0.5, casterInbox);
    ServerPlayer bystander = player(level, "Bystander", 0, 10.5, 0.5, new ArrayList<>());
    player(level, "Near", 0, 300.5, 0.5, nearInbox);
    player(level, "Far", 0, 600.5, 0.5, farInbox);
    caster.setRot(0, 60);  // the ground just south
    Mob inner = mob(level, 3.5, 1.5, 20f);
    // Outer has 500 health, so it survives the hit and can be checked for fire and burn damage.
    Mob outer = mob(level, 15.5, 1.5, 500f);

    // 16.8 is 56 × 0.3.
    assertTrue(cast(caster, 0.3f, 4f));  // radius 16.8: reach 30.496, refuge 40.496
    HyperionFxPayload fx = of(casterInbox, HyperionFxPayload.class).get(0);
    Vec3 target = fx.target();
    assertEquals(16.8f, fx.radiusBlocks(), 1e-4);
    assertEquals(GROUND, fx.ground());
    assertFalse(fx.collapse());
    // Near, 300 blocks away, receives the fx, while Far at 600 receives nothing.
    assertEquals(1, of(nearInbox, HyperionFxPayload.class).size());
    assertTrue(farInbox.isEmpty());
    // The bystander, first 10 blocks out, ends exactly at the 40.496 refuge distance, raised 15
    // blocks, while the caster is lifted 24.
    assertEquals(40.496, Math.hypot(bystander.m_20185_() - target.f_82479_, bystander.m_20189_() - target.f_82481_), 1e-4);
    assertEquals(GROUND + 15, bystander.m_20186_());
    assertEquals(GROUND + 24, caster.m_20186_(), 1e-6);
    assertEquals(4, caster.getEffect(MobEffects.f_19606_).getAmplifier());
    assertTrue(caster.m_21023_(MobEffects.f_19591_));

    tick(level, 114);  // strike tick 452 of 455
    assertTrue(inner.m_6084_());
    // One more tick is impact. Inner dies to the shooting_star type, and outer takes 30 + 45 × 0.3
    // = 43.5 from shooting_star_hit and catches fire.
    tick(level, 1);
    assertEquals(new ResourceLocation("shooting_star_demo", "shooting_star"), inner.killedBy().type().location());
    LivingEntity.Hurt blow = outer.hurts().get(0);
    assertEquals(new ResourceLocation("shooting_star_demo", "shooting_star_hit"), blow.source().type().location());
    assertEquals(30f + 45f * 0.3f, blow.amount(), 1e-4);
    assertTrue(outer.m_6084_() && outer.isOnFire());

    // After forty more ticks the spell has ended, outer has taken burn damage, and the ground and
    // the caster's effects show the settled state.
    tick(level, 40);
    assertFalse(HyperionSpell.running(caster.m_20148_()));
    assertTrue(outer.hurts().stream().anyMatch(h -> h.source().is(DamageTypes.ON_FIRE)));
    int x = (int) Math.floor(target.f_82479_), z = (int) Math.floor(target.f_82481_);
    assertSame(Blocks.f_50016_, block(level, x, GROUND - 2, z + 5));  // the bowl
    assertNotEquals(Blocks.f_50440_, block(level, x + 20, GROUND - 1, z));  // the scorched rim
    int heart = 0;
    // Counts core blocks in the twelve positions below the surface in the centre column; the test
    // needs at least five.
    for (int y = GROUND - 12; y < GROUND; y++) if (block(level, x, y, z) == HyperionBlocks.CORES[0]) heart++;
    assertTrue(heart >= 5, "core blocks in the centre column: " + heart);
    assertFalse(caster.m_21023_(MobEffects.f_19591_));  // settled
    assertTrue(caster.m_21023_(MobEffects.f_19607_));
  }

  @Test
  void collapseStrikeDoesNoDamageAndCarvesItsOwnHoleWithoutTon618() {
    // With no Ton618 carve available, the hole checked below must come from the collapse strike
    // itself.
    assertFalse(HyperionTon618Carve.available());
    ServerLevel level = level();
    level.setDayTime(18000);  // midnight
    List<Object> inbox = new ArrayList<>();
    ServerPlayer p = player(level, "Collapser", 0, 0.5, 0.5, inbox);
    // TINY has radius 10 and hole 100, and aim must accept the direction before the player looks
    // along the same vector.
    CustomStar star = new CustomStar().name("TINY").radius(10).hole(100);
    Vec3 up = new Vec3(0.3, 0.9, 0.3);
    assertTrue(star.aim(up));
    HyperionStars.own(p.m_20148_(), List.of(star));
    look(p, up);

    // As with Sol, the first cast locks, here on the custom star by its id, and the second starts
    // the strike.
    assertFalse(cast(p, 1f, 8f));
    assertEquals(new HyperionStarLockPayload(HyperionStars.CUSTOM, star.id()), of(inbox, HyperionStarLockPayload.class).get(0));
    assertTrue(cast(p, 1f, 8f));
    HyperionFxPayload fx = of(inbox, HyperionFxPayload.class).get(0);
    assertTrue(fx.collapse());
    assertEquals("TINY", fx.name());
    Vec3 target = fx.target();
    // The mob appears 2 blocks from the target only after the cast, and the collapse strike never
    // hurts it.
    Mob mob = mob(level, target.f_82479_ + 2, target.f_82481_, 20f);

    tick(level, 125);
    assertFalse(HyperionSpell.running(p.m_20148_()));
    assertTrue(mob.hurts().isEmpty());
    int x = (int) Math.floor(target.f_82479_), z = (int) Math.floor(target.f_82481_);
    assertSame(Blocks.f_50016_, block(level, x, GROUND - 3, z));  // depth 15 x 0.42 = 6.3
    // Unlike the normal strike, no core block is left anywhere in the centre column.
    for (int y = GROUND - 12; y < GROUND; y++) assertNotEquals(HyperionBlocks.CORES[0], block(level, x, y, z));
  }
}
