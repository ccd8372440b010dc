/*
 * Drives the NeoForge 1.21.1 server code through a loader set up for a dedicated server: load
 * installs the mod once for the whole class, and each test starts its own server, joins players,
 * adds zombies and casts the Hyperion skill. The rig helpers build those fixtures and read back
 * what the mod produced: chat and action-bar lines, payloads recorded by RimuNet, level blocks and
 * entity state. The class shares the config directory, so the properties file one test writes can
 * still be there for another. After each test, strikes are cleared so none carries into the next
 * test.
 */
package dev.ss22.hyperion.mc1211n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cyou.rimuru.rimulib.mc1211.net.RimuNet;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;
import dev.ss22.hyperion.mc1211n.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionStarLockPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInLoader;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.shootingstar.mc1211.ShootingStar;

/** The server side of the NeoForge 1.21.1 tree, loaded as the loader loads it on a dedicated server. */
class HyperionServerTest {
	/** The flat level's surface: the first air above the grass. */
	static final int GROUND = -60;

	/**
	 * Static, so the directory lives as long as the class; the collapse tests write or delete the
	 * properties file before they rely on what it holds.
	 */
	@TempDir
	static Path config;
	static StandInLoader loader;

	@BeforeAll
	static void load() {
		// Set before load so every config read and write of the mod lands in the temporary
		// directory.
		FMLPaths.CONFIGDIR.set(config);
		loader = new StandInLoader(Dist.DEDICATED_SERVER);
		loader.load(ShootingStar.class, HyperionMod.class);
	}

	@AfterEach
	void dropStrikes() {
		// Strikes are reached through static calls keyed by player UUID (see running), so they
		// outlive a single test unless they are cleared here.
		HyperionSpell.clear();
	}

	// ---------------------------------------------------------------------------- the rig

	static ServerPlayer player(MinecraftServer server, String name, boolean op, double x, double z) {
		// A random UUID keeps players from different tests apart even when they share a name; op
		// is granted before joining, so the player arrives with its permission.
		GameProfile profile = new GameProfile(UUID.randomUUID(), name);
		if (op) server.getPlayerList().op(profile);
		ServerPlayer p = server.getPlayerList().placeNewPlayer(profile);
		// Stands the player on the first air block above the grass.
		p.teleportTo(x, GROUND, z);
		return p;
	}

	static Zombie zombie(ServerLevel level, double x, double z) {
		// A fresh zombie starts at 20 health, the baseline the damage checks use.
		Zombie z0 = new Zombie(level);
		z0.setPos(x, GROUND, z);
		level.addFreshEntity(z0);
		return z0;
	}

	/** Turns the player to look along a direction. */
	static void look(ServerPlayer p, Vec3 at) {
		// Yaw is atan2(-x, z) and pitch is -asin(y), in degrees. For example (0.3, 0.9, 0.3)
		// normalises to about (0.3015, 0.9045, 0.3015), which gives yaw -45 and pitch about -64.8,
		// meaning up and to the south-east.
		Vec3 d = at.normalize();
		p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
		p.setXRot((float) -Math.toDegrees(Math.asin(d.y)));
	}

	static void tick(MinecraftServer server, int times) {
		// One server tick per pass; zero or a negative count does nothing.
		for (int i = 0; i < times; i++) server.tick();
	}

	/** A press of the Hyperion key, as Rimulib casts it on the server with the player's tuning. */
	static boolean cast(ServerPlayer p, float power, float speed) {
		// Stores the tuning before the cast reads it. Power scales the radius: 56 blocks at power
		// 1 and 16.8 at power 0.3 in the tests below.
		SkillHolder.tune(p, HyperionSkill.INSTANCE, new Tuning(power, 1f, speed));
		return SkillSet.cast(p, HyperionSkill.INSTANCE);
	}

	static void command(ServerPlayer p, String line) {
		// The source comes from the player, so op status decides which commands are accepted; the
		// line keeps its leading slash.
		p.getServer().getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
	}

	static List<String> text(List<Component> lines) {
		// Flattens each component to its plain string so chat can be compared with literal text.
		return lines.stream().map(Component::getString).toList();
	}

	/** What the player's client was sent, of one payload type. */
	static <T> List<T> sent(ServerPlayer p, Class<T> type) {
		// Matches the player by identity and keeps the send order, so get(0) is the first payload
		// of that type sent to the player.
		return RimuNet.sent().stream().filter(s -> s.player() == p).map(RimuNet.Sent::payload)
				.filter(type::isInstance).map(type::cast).toList();
	}

	static Block block(ServerLevel level, int x, int y, int z) {
		return level.getBlockState(new BlockPos(x, y, z)).getBlock();
	}

	static ResourceKey<DamageType> damage(String path) {
		// Damage types live under the shooting_star_demo namespace rather than the mod's own id.
		return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("shooting_star_demo", path));
	}

	// ---------------------------------------------------------------------------- the jobs

	@Test
	void registersTwelveSoundsFiveCoresTheirItemsAndTheNaturalTab() {
		// Each of the twelve names is registered with the hyperion_ prefix; the message names any
		// one that is missing.
		for (String s : new String[] {"mark", "riser", "wind", "boom", "burst", "crack", "sizzle", "dusk", "hum", "after", "title", "pick"}) {
			assertNotNull(BuiltInRegistries.SOUND_EVENT.get(HyperionMod.id("hyperion_" + s)), s);
		}
		assertSame(HyperionSounds.PICK, BuiltInRegistries.SOUND_EVENT.get(HyperionMod.id("hyperion_pick")));
		// The five cores are expected as the tab's first five entries in NAMES order, with nothing
		// else in the tab and nothing added to Combat.
		List<ItemStack> natural = loader.tabContents(CreativeModeTabs.NATURAL_BLOCKS);
		for (int i = 0; i < 5; i++) {
			Block core = BuiltInRegistries.BLOCK.get(HyperionMod.id(HyperionBlocks.NAMES[i]));
			assertSame(HyperionBlocks.CORES[i], core);
			BlockItem item = (BlockItem) BuiltInRegistries.ITEM.get(HyperionMod.id(HyperionBlocks.NAMES[i]));
			assertSame(core, item.getBlock());
			assertSame(item, natural.get(i).getItem());
		}
		assertEquals(5, natural.size());
		assertTrue(loader.tabContents(CreativeModeTabs.COMBAT).isEmpty());
	}

	@Test
	void joinsTheStellarRemoteWithAKeySlotKeepsItThereAndDeclaresTheChannels() {
		assertTrue(StarBridge.installed());
		assertEquals("", StarBridge.problem());
		assertSame(ShootingStar.REMOTE, SkillSet.of(HyperionSkill.INSTANCE));
		List<Object> all = List.of(ShootingStar.STARFALL, ShootingStar.COMET, ShootingStar.TWINKLE, HyperionSkill.INSTANCE);
		assertEquals(all, ShootingStar.REMOTE.skills);
		// Hyperion is added after the three built-in skills, so its index is 3; the fx payload's
		// skill field carries that same number.
		assertEquals(3, StarBridge.skillIndex());
		ShootingStar.REMOTE.skills = List.of(ShootingStar.STARFALL, ShootingStar.COMET);  // the shown list lost rows
		// watch is expected to restore the full list, with Hyperion back at the end, after the
		// list shrinks.
		StarBridge.watch();
		assertEquals(all, ShootingStar.REMOTE.skills);
		// Three channels run server to client; custom_star is the only one checked in the other
		// direction.
		assertTrue(RimuNet.serverToClient().keySet().containsAll(List.of(HyperionMod.id("strike_fx"),
				HyperionMod.id("star_lock"), HyperionMod.id("custom_star_sync"))));
		assertSame(CustomStarPayload.PACKET, RimuNet.clientToServer().get(HyperionMod.id("custom_star")));
	}

	@Test
	void helpShowsTheFourTipsToAnyone() {
		MinecraftServer server = loader.startServer();
		// A player without op status can still run help.
		ServerPlayer plain = player(server, "Plain", false, 0.5, 0.5);
		command(plain, "/ss22hyperion help");
		List<String> chat = text(plain.chat());
		assertEquals(4, chat.size());
		assertTrue(chat.get(1).startsWith("Look at a star in a clear sky"), chat.get(1));
		// None of the four lines may equal its raw TIPS entry, so each tip is changed on its way
		// to chat.
		for (int i = 0; i < 4; i++) assertNotEquals(HyperionText.TIPS[i], chat.get(i));
	}

	@Test
	void collapseIsReportedSetSavedReadBackAtTheNextStartAndReset() throws Exception {
		MinecraftServer server = loader.startServer();
		ServerPlayer op = player(server, "Op", true, 0.5, 0.5);
		ServerPlayer other = player(server, "OtherOp", true, 9.5, 0.5);
		// Reset puts the chance back at the 10% default, whatever an earlier test left in the
		// shared file.
		command(op, "/ss22hyperion collapse reset");
		command(op, "/ss22hyperion collapse");
		command(op, "/ss22hyperion collapse 25");
		assertEquals(List.of("Collapse chance set to 10%", "Collapse chance: 10%", "Collapse chance set to 25%"), text(op.chat()));
		// Other operators see the change as a bracketed line naming who made it.
		assertEquals("[Op: Collapse chance set to 25%]", text(other.chat()).get(1));
		Path file = config.resolve("ss22-hyperion.properties");
		// 25 percent is stored as the fraction 0.25.
		assertTrue(Files.readString(file).contains("collapse_chance=0.25"));

		Files.writeString(file, "collapse_chance=0.125\n");
		// Only a server start reads the file, so the value edited by hand takes effect here; 0.125
		// then reports as 12.5%.
		loader.startServer();  // the next start reads the file back
		assertEquals(0.125f, HyperionCommand.collapse());
		command(op, "/ss22hyperion collapse");
		assertEquals("Collapse chance: 12.5%", text(op.chat()).get(3));
	}

	// ---------------------------------------------------------------------------- command rules

	@Test
	void collapseFileFallsBackAndTheCommandRefusesPlainPlayersAndBadValues() throws Exception {
		Path file = config.resolve("ss22-hyperion.properties");
		Files.deleteIfExists(file);
		// Three starts check the fallbacks: a missing file and an unparsable value both give 0.1,
		// and 1.7 is clamped to 1.
		loader.startServer();
		assertEquals(0.1f, HyperionCommand.collapse());  // missing
		Files.writeString(file, "collapse_chance=lots\n");
		loader.startServer();
		assertEquals(0.1f, HyperionCommand.collapse());  // not a number
		Files.writeString(file, "collapse_chance=1.7\n");
		MinecraftServer server = loader.startServer();
		assertEquals(1f, HyperionCommand.collapse());  // clamped

		ServerPlayer plain = player(server, "Plain", false, 0.5, 0.5);
		ServerPlayer op = player(server, "Op", true, 0.5, 0.5);
		command(plain, "/ss22hyperion collapse 50");
		command(op, "/ss22hyperion collapse 150");
		command(op, "/ss22hyperion collapse -1");
		assertEquals(1f, HyperionCommand.collapse());
		// The command stays hidden from a plain player, so the root literal itself is reported as
		// unknown.
		assertEquals(List.of("Unknown command", "ss22hyperion <--[HERE]"), text(plain.chat()));
		// The argument is a percentage between 0 and 100; values outside it are refused and the
		// chance stays 1.
		assertEquals(List.of("Float must not be more than 100.0, found 150.0", "ss22hyperion collapse <--[HERE]",
				"Float must not be less than 0.0, found -1.0", "ss22hyperion collapse <--[HERE]"), text(op.chat()));
		// Refused commands save nothing, so the file still holds the 1.7 that was written by hand.
		assertEquals("collapse_chance=1.7", Files.readString(file).trim());
	}

	// ---------------------------------------------------------------------------- casting

	@Test
	void castingTipsOnceLocksTheStarInViewThenStrikesAndRefusesWhileItFalls() {
		MinecraftServer server = loader.startServer();
		ServerLevel level = server.overworld();
		// Pitch -90 looks straight up, where Sol is at this time of day.
		level.setDayTime(6000);  // noon: Sol straight up
		ServerPlayer p = player(server, "Caster", false, 0.5, 0.5);
		p.setXRot(-90);

		// The first cast locks Sol: it sends the lock payload, plays the pick sound and posts the
		// four tips to chat.
		assertFalse(cast(p, 1f, 1f));  // locks
		assertEquals(4, p.chat().size());
		assertEquals(List.of(new HyperionStarLockPayload(HyperionStars.SOL, "")), sent(p, HyperionStarLockPayload.class));
		assertTrue(level.journal().stream().anyMatch(l -> l.startsWith("sound shooting_star_ss22:hyperion_pick")));

		assertTrue(cast(p, 1f, 1f));  // spends the lock on a strike
		// Spending the lock sends -1, which clears the lock on the client.
		assertEquals(new HyperionStarLockPayload(-1, ""), sent(p, HyperionStarLockPayload.class).get(1));
		HyperionFxPayload fx = sent(p, HyperionFxPayload.class).get(0);
		assertEquals(HyperionStars.SOL, fx.star());
		assertEquals(56f, fx.radiusBlocks());
		assertEquals(3, fx.skill());

		// A second strike is refused while the first one falls, and the chat stays at four lines,
		// so the tips are shown only once.
		assertFalse(cast(p, 1f, 1f));
		assertEquals(List.of("SS-22 \u00b7 Hyperion is already falling"), text(p.actionBar()));
		assertEquals(4, p.chat().size());
	}

	@Test
	void locksLastFourHundredTicksAndDropInRainOrWhenTheDayTurns() {
		MinecraftServer server = loader.startServer();
		ServerLevel level = server.overworld();
		level.setDayTime(6000);
		ServerPlayer p = player(server, "Locker", false, 0.5, 0.5);
		p.setXRot(-90);
		assertFalse(cast(p, 1f, 1f));
		HyperionStars.Star sol = HyperionStars.ALL.get(HyperionStars.SOL);
		// The lock still holds after 400 ticks and drops on tick 401, when the second lock
		// payload, -1, is sent.
		tick(server, 400);
		assertTrue(HyperionStars.held(p, sol, level.getGameTime()));
		tick(server, 1);
		assertEquals(new HyperionStarLockPayload(-1, ""), sent(p, HyperionStarLockPayload.class).get(1));

		HyperionStars.lock(p, sol, level.getGameTime());
		level.setWeatherParameters(0, 6000, true, false);
		tick(server, 1);
		// The lock payloads so far are lock, clear, lock and clear: rain drops the relock within
		// one tick.
		assertEquals(4, sent(p, HyperionStarLockPayload.class).size());

		level.setWeatherParameters(6000, 0, false, false);
		// One tick before dusk, so the next tick turns the day and drops the third lock; that is
		// payload index 5.
		level.setDayTime(11999);
		HyperionStars.lock(p, sol, level.getGameTime());
		tick(server, 1);
		assertEquals(new HyperionStarLockPayload(-1, ""), sent(p, HyperionStarLockPayload.class).get(5));
		assertNull(HyperionStars.take(p, level.getGameTime()));
	}

	// ---------------------------------------------------------------------------- the strike

	@Test
	void strikeClearsLiftsWardsSendsDamagesCarvesPlacesTheHeartAndSettles() {
		MinecraftServer server = loader.startServer();
		ServerLevel level = server.overworld();
		ServerPlayer caster = player(server, "Striker", false, 0.5, 0.5);
		ServerPlayer bystander = player(server, "Bystander", false, 10.5, 0.5);
		// Players 300 and 600 blocks east show the fx range: one is inside it and the other
		// outside.
		ServerPlayer near = player(server, "Near", false, 300.5, 0.5);
		ServerPlayer far = player(server, "Far", false, 600.5, 0.5);
		caster.setXRot(60);  // the ground just south
		Zombie inner = zombie(level, 3.5, 1.5);
		Zombie outer = zombie(level, 15.5, 1.5);
		outer.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 1000, 2));  // takes 40%: survives the blow

		// The bystander is pushed out to exactly the refuge distance and lifted 15 blocks; the
		// caster rises 24 blocks with Resistance amplifier 4, Fire Resistance and Slow Falling.
		assertTrue(cast(caster, 0.3f, 4f));  // radius 16.8: reach 30.496, refuge 40.496
		HyperionFxPayload fx = sent(caster, HyperionFxPayload.class).get(0);
		Vec3 target = fx.target();
		assertEquals(16.8f, fx.radiusBlocks(), 1e-4);
		assertEquals(GROUND, fx.ground());
		assertFalse(fx.collapse());
		assertEquals(1, sent(near, HyperionFxPayload.class).size());
		assertTrue(sent(far, HyperionFxPayload.class).isEmpty());
		assertEquals(40.496, Math.hypot(bystander.getX() - target.x, bystander.getZ() - target.z), 1e-4);
		assertEquals(GROUND + 15, bystander.getY());
		assertEquals(GROUND + 24, caster.getY(), 1e-6);
		assertEquals(4, caster.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
		assertTrue(caster.hasEffect(MobEffects.FIRE_RESISTANCE) && caster.hasEffect(MobEffects.SLOW_FALLING));

		// The inner zombie dies on the 115th tick after the cast, not earlier.
		tick(server, 114);  // strike tick 452 of 455
		assertTrue(inner.isAlive());
		tick(server, 1);
		assertFalse(inner.isAlive());
		assertTrue(inner.getLastDamageSource().is(damage("shooting_star")));
		assertTrue(outer.getLastDamageSource().is(damage("shooting_star_hit")));
		// The outer hit is 30 + 45 × 0.3 = 43.5, and resistance lets 40% through, which is 17.4,
		// leaving 20 - 17.4 = 2.6 health.
		assertEquals(20f - (30f + 45f * 0.3f) * 0.4f, outer.getHealth(), 1e-4);
		assertTrue(outer.isAlive() && outer.isOnFire());

		// After 155 ticks in all, the strike has ended and the crater is checked.
		tick(server, 40);
		assertFalse(HyperionSpell.running(caster.getUUID()));
		assertTrue(outer.getLastDamageSource().is(DamageTypes.ON_FIRE));  // burning
		// floor rather than a cast, so negative coordinates still map to the right block.
		int x = (int) Math.floor(target.x), z = (int) Math.floor(target.z);
		assertSame(Blocks.AIR, block(level, x, GROUND - 1, z + 5));  // the bowl
		assertNotEquals(Blocks.AIR, block(level, x + 20, GROUND, z));  // the scorched rim
		int heart = 0;
		// At least three core blocks must sit in the eight blocks of the centre column.
		for (int y = GROUND - 4; y < GROUND + 4; y++) if (block(level, x, y, z) == HyperionBlocks.CORES[0]) heart++;
		assertTrue(heart >= 3, "core blocks in the centre column: " + heart);
		assertFalse(caster.hasEffect(MobEffects.SLOW_FALLING));  // settled
		assertTrue(caster.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() > 500);
	}

	@Test
	void aStoppedServerTakesItsStrikesWithItSoTheNextWorldLetsThePlayerCastAgain() {
		// One profile serves both servers, so the UUID that any leftover strike is keyed by is the
		// same.
		GameProfile profile = new GameProfile(UUID.randomUUID(), "Leaver");
		MinecraftServer old = loader.startServer();
		ServerPlayer before = old.getPlayerList().placeNewPlayer(profile);
		before.teleportTo(0.5, GROUND, 0.5);
		before.setXRot(60);
		Zombie left = zombie(old.overworld(), 3.5, 1.5);
		assertTrue(cast(before, 0.3f, 4f));
		tick(old, 10);
		// Stopped after 10 ticks; dropStrikes does not run until the test ends, so only the halt
		// can have ended this strike.
		old.halt();  // leaving the world mid-strike

		MinecraftServer next = loader.startServer();
		ServerPlayer after = next.getPlayerList().placeNewPlayer(profile);
		after.teleportTo(0.5, GROUND, 0.5);
		after.setXRot(60);
		assertTrue(cast(after, 0.3f, 4f), "not refused as already falling");
		// 160 ticks covers a whole strike; the zombie in the old level and the ground under the
		// old target are both untouched.
		tick(next, 160);
		assertTrue(left.isAlive(), "the old strike no longer ticks the old level");
		Vec3 target = sent(before, HyperionFxPayload.class).get(0).target();
		assertNotEquals(Blocks.AIR, block(old.overworld(), (int) Math.floor(target.x), GROUND - 1, (int) Math.floor(target.z)));
	}

	@Test
	void collapseStrikeDoesNoDamageAndCarvesItsOwnHoleWithoutTon618() {
		// On this class path TON 618 is absent, so the collapse has to carve its own hole.
		assertFalse(HyperionTon618Carve.available());
		MinecraftServer server = loader.startServer();
		ServerLevel level = server.overworld();
		level.setDayTime(18000);  // midnight
		ServerPlayer p = player(server, "Collapser", false, 0.5, 0.5);
		CustomStar star = new CustomStar().name("tiny").radius(10).hole(100);
		Vec3 up = new Vec3(0.3, 0.9, 0.3);
		assertTrue(star.aim(up));
		// Delivered as if the client had sent it; the sync echo shows the name stored in upper
		// case.
		RimuNet.fromClient(p, CustomStarPayload.of(List.of(star)));  // the sheet, as the client sends it
		CustomStar echoed = sent(p, CustomStarSyncPayload.class).get(0).config().stars().get(0);
		assertEquals("TINY", echoed.name());
		look(p, up);

		assertFalse(cast(p, 1f, 8f));
		// A custom star locks with the CUSTOM index plus the star's own id.
		assertEquals(new HyperionStarLockPayload(HyperionStars.CUSTOM, star.id()), sent(p, HyperionStarLockPayload.class).get(0));
		assertTrue(cast(p, 1f, 8f));
		HyperionFxPayload fx = sent(p, HyperionFxPayload.class).get(0);
		assertTrue(fx.collapse());
		assertEquals("TINY", fx.name());
		Vec3 target = fx.target();
		// Two blocks east of the target, well inside the carve, yet it keeps all 20 health and is
		// not set on fire.
		Zombie mob = zombie(level, target.x + 2, target.z);

		tick(server, 125);
		assertFalse(HyperionSpell.running(p.getUUID()));
		assertEquals(20f, mob.getHealth());
		assertFalse(mob.isOnFire());
		int x = (int) Math.floor(target.x), z = (int) Math.floor(target.z);
		assertSame(Blocks.AIR, block(level, x, GROUND - 2, z));  // carve radius 15, depth 6.3, down to the bedrock
		// Unlike the plain strike, a collapse leaves no core blocks in the centre column.
		for (int y = GROUND - 4; y < GROUND + 4; y++) assertNotEquals(HyperionBlocks.CORES[0], block(level, x, y, z));
	}
}
