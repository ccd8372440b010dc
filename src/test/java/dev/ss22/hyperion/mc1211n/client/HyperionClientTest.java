/*
 * Plays the client side of the mod in one game process: a static server, its first player and a
 * client joined to that player are shared by every test, so the tests run in @Order and each one
 * inherits the state the earlier ones leave. The rig methods below advance server and client
 * together, feed keys and clicks through the client, and read back sent payloads, the saved
 * custom-star JSON and the GUI text of a frame. Strikes go through strike(), which recasts until a
 * new HyperionFx appears. Some tests log the client out and join a new one, and later tests rely
 * on that fresh client.
 */
package dev.ss22.hyperion.mc1211n.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.mc1211.client.cinematic.CameraPose;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Cutscene;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Shot;
import cyou.rimuru.rimulib.mc1211.client.cinematic.Subject;
import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1211.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1211.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1211.net.RimuNet;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss22.hyperion.mc1211n.CustomStar;
import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.HyperionText;
import dev.ss22.hyperion.mc1211n.StarBridge;
import dev.ss22.hyperion.mc1211n.client.render.HyperionRenderTypes;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;
import dev.ss22.hyperion.mc1211n.mixin.MixinGate;
import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;
import dev.ss22.hyperion.mc1211n.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionStarLockPayload;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.fml.StandInClient;
import net.neoforged.fml.StandInLoader;
import net.neoforged.fml.loading.FMLMixinService;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import standin.shootingstar.mc1211.ShootingStar;

/**
 * The client jobs of the NeoForge 1.21.1 tree, through HyperionMod as the loader starts it: one game
 * process (the client joined to the server's operator), the jobs in the order a player meets them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HyperionClientTest {
	/**
	 * Temporary config directory; FMLPaths.CONFIGDIR points at it, so the saved custom-star file
	 * that savedNames() reads lives here.
	 */
	static Path config;
	static MinecraftServer server;
	/**
	 * The first player of the server's list, taken as the operator the client joins as.
	 */
	static ServerPlayer player;
	/**
	 * Replaced whenever a test logs out and joins again; the static imports in
	 * OptionalModsClientTest read this field too.
	 */
	static StandInClient client;

	/**
	 * Also called from OptionalModsClientTest.WithBoth.start inside another class loader, so it
	 * must set every static field the tests read.
	 */
	@BeforeAll
	static void start() throws Exception {
		config = Files.createTempDirectory("ss22-config");
		FMLPaths.CONFIGDIR.set(config);
		// Written before the loader runs, so the mod finds one saved star at login; test 2 expects
		// it as the first entry of the login echo.
		Files.writeString(config.resolve("ss22-hyperion-custom.json"),
				"{\"version\":3,\"stars\":[{\"id\":\"saved\",\"name\":\"SAVED STAR\",\"class\":1,\"x\":0.6,\"y\":0.8,\"z\":0.0}]}");
		StandInLoader loader = new StandInLoader(Dist.CLIENT);
		loader.load(ShootingStar.class, HyperionMod.class);
		server = loader.startServer();
		player = server.getPlayerList().getPlayers().get(0);
		server.overworld().setDayTime(18000);
		// The command that follows needs the server and player set above, so it comes last.
		client = StandInClient.join(player);
		// strikes here are plain strikes, never collapses
		command("/ss22hyperion collapse 0");
	}

	// ------------------------------------------------------------------------------ the rig

	static void command(String line) {
		// Runs the line as the player, so it needs the rights of the operator the client joined
		// as.
		server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
	}

	/**
	 * Server first, then client, so each client tick sees what the server sent in the same step.
	 */
	static void tick(int times) {
		for (int i = 0; i < times; i++) {
			server.tick();
			client.tick();
		}
	}

	/** A key pressed and let go; a key mapping reads it at the next client tick. */
	static void key(int code) {
		client.press(code);
		client.release(code);
	}

	static void keys(String typed) {
		// Only a space is mapped to its GLFW code 32; every other character is passed as its own
		// char code, which matches GLFW's codes for digits and upper-case letters, so typed text
		// must be upper case.
		for (char c : typed.toCharArray()) key(c == ' ' ? 32 : c);
	}

	/**
	 * Each press is a full press and release through key().
	 */
	static void press(int code, int times) {
		for (int i = 0; i < times; i++) key(code);
	}

	/** The GUI text of a frame, line by line. */
	static String screen() {
		return String.join("\n", client.frame(0f));
	}

	static <T> List<T> sent(Class<T> type) {
		// Reads every payload RimuNet recorded and keeps those of the given type, in the order
		// they were sent.
		return RimuNet.sent().stream().map(RimuNet.Sent::payload).filter(type::isInstance).map(type::cast).toList();
	}

	static List<String> savedNames() throws Exception {
		// Reads the file from disk, so the result shows what the mod actually saved rather than
		// what it holds in memory.
		var stars = JsonParser.parseString(Files.readString(config.resolve("ss22-hyperion-custom.json")))
				.getAsJsonObject().getAsJsonArray("stars");
		List<String> names = new ArrayList<>();
		stars.forEach(s -> names.add(s.getAsJsonObject().get("name").getAsString()));
		return names;
	}

	/**
	 * Turns a direction into Minecraft's yaw and pitch: yaw is atan2(-x, z) in degrees and pitch
	 * is -asin(y). For example, (0, 0, 1) gives yaw 0 and pitch 0, (1, 0, 0) gives yaw -90, and
	 * straight up gives pitch -90.
	 */
	static void look(Vec3 at) {
		Vec3 d = at.normalize();
		player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
		player.setXRot((float) -Math.toDegrees(Math.asin(d.y)));
	}

	/** Casts looking that way until the server lets a new strike fall (the last may still be falling); its show. */
	static HyperionFx strike(Vec3 at) {
		// Loops at most 20 times, each try casting, ticking once to see a new top show, then
		// waiting 100 ticks, so it gives up after at most 2020 ticks.
		look(at);
		HyperionFx before = HyperionFx.top();
		for (int tries = 0; tries < 20; tries++) {
			assertTrue(ClientSkills.cast(ShootingStar.REMOTE));
			tick(1);
			// Comparing with the show on top before the cast skips a strike still falling from an
			// earlier test.
			if (HyperionFx.top() != null && HyperionFx.top() != before) return HyperionFx.top();
			tick(100);
		}
		throw new AssertionError("no strike reached this client");
	}

	static List<String> sounds() {
		// take() drains the sound manager, so each call sees only the sounds played since the last
		// call.
		return Minecraft.getInstance().getSoundManager().take().stream().map(s -> s.getLocation().toString()).toList();
	}

	/**
	 * GLFW key codes; M is 77, the same as the char 'M' that keys() would pass.
	 */
	static final int ESC = 256, ENTER = 257, TAB = 258, BACKSPACE = 259, DOWN = 264, UP = 265, M = 77;

	// ------------------------------------------------------------------------------ the jobs

	@Test
	@Order(1)
	void loadsAsTheLoaderDoesArmingOnceAndInstallingTheClient() {
		// StarBridge.installed() and the SkillSet mapping show the mod armed itself against the
		// Remote's skill set while the loader started it.
		assertTrue(StarBridge.installed());
		assertSame(ShootingStar.REMOTE, SkillSet.of(HyperionSkill.INSTANCE));
		// common and client setup both arrived, but one plate: one login push, one echo
		tick(1);
		// Exactly one sync payload after the first tick shows that common and client setup did not
		// each push the sheet.
		assertEquals(1, sent(CustomStarSyncPayload.class).size());
		assertFalse(HyperionRenderTypes.ready());
		client.frame(0f);
		assertTrue(HyperionRenderTypes.ready(), "the glow shader loads from the mod's JSON on the first frame");
	}

	@Test
	@Order(2)
	void theSavedSheetGoesUpAtLoginAndEachEditIsEchoedSavedAndInTheSkyAndPickable() throws Exception {
		// The login echo from test 1; its sheet holds only the star from the file written in
		// start().
		CustomStarSyncPayload echo = sent(CustomStarSyncPayload.class).get(0);
		assertEquals(List.of("SAVED STAR"), echo.config().sheet().stream().map(CustomStar::name).toList());
		assertEquals(List.of("SAVED STAR"), HyperionStars.own(player.getUUID()).stream().map(CustomStar::name).toList());
		ClientSkills.select(HyperionSkill.INSTANCE);
		WhiteSpace.open(ShootingStar.REMOTE);
		// N adds a new star on the open plate; the tick after it lets the edit travel to the
		// server and its echo come back.
		keys("N");
		tick(1);
		List<CustomStarSyncPayload> echoes = sent(CustomStarSyncPayload.class);
		assertEquals(2, echoes.size());
		List<CustomStar> sheet = echoes.get(1).config().sheet();
		assertEquals(List.of("SAVED STAR", "NEW STAR 2"), sheet.stream().map(CustomStar::name).toList());
		// The panel's selected star having the echoed new id shows the client's list was swapped
		// for the echo.
		assertEquals(sheet.get(1).id(), CustomStarPanel.config().id(), "the echo replaced the client's list");
		assertEquals(List.of("SAVED STAR", "NEW STAR 2"), savedNames());
		// the new star stands in the sky, where the server lets the player pick and lock it
		int index = -1;
		// The last custom entry of HyperionStars.ALL whose id matches the new star gives the sky
		// index; -1 remains if none matches.
		for (int i = 0; i < HyperionStars.ALL.size(); i++) {
			if (HyperionStars.ALL.get(i).custom() && sheet.get(1).id().equals(HyperionStars.ALL.get(i).id())) index = i;
		}
		assertTrue(index >= 0);
		key(ESC);
		// The star's direction depends on the day time, so the look is taken at the server's
		// current time.
		look(HyperionStars.direction(index, server.overworld().getDayTime()));
		tick(1);
		assertTrue(ClientSkills.cast(ShootingStar.REMOTE));
		tick(1);
		assertTrue(HyperionFx.ACTIVE.isEmpty(), "the first press only locks");
		// The lock payload carries the id of the star the player looked at, and the client marks
		// the same sky index as locked.
		assertEquals(sheet.get(1).id(), sent(HyperionStarLockPayload.class).get(0).id());
		assertEquals(index, HyperionStarsClient.locked());
		assertTrue(screen().contains("LOCKED"), "the star map's lock card");
		// the lock runs out on game time, also while the day clock stands still
		long day = server.overworld().getDayTime();
		tick(100);
		server.overworld().setDayTime(day);
		assertEquals(0.75f, HyperionStarsClient.lockLeft(0f), 0.01f);
	}

	@Test
	@Order(3)
	void thePlateTakesItsKeysAndRefusesBadInput() throws Exception {
		WhiteSpace.open(ShootingStar.REMOTE);
		// The selected star is still the new one from test 2, so UP moves to the saved star and
		// DOWN returns to it.
		CustomStar second = CustomStarPanel.config();
		key(UP);
		assertEquals("SAVED STAR", CustomStarPanel.config().name());
		key(DOWN);
		assertEquals(second.id(), CustomStarPanel.config().id());
		// name: emptied, then badly formed, then kept
		keys("1");
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")));
		// Sixteen backspaces empty the name before ENTER, which yields the empty-name error.
		press(BACKSPACE, 16);
		key(ENTER);
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.name.empty")));
		// The trailing space triggers the edge error; one backspace removes it and ENTER then
		// keeps "VEGA".
		keys("VEGA ");
		key(ENTER);
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.name.edge")));
		key(BACKSPACE);
		key(ENTER);
		assertEquals("VEGA", CustomStarPanel.config().name());
		// numbers: none, out of range (the star keeps its value), then Tab keeps the value and opens the next field
		float radius = CustomStarPanel.config().radius();
		keys("3");
		// With the field emptied, ENTER has no number to read and reports the number error; ESC
		// leaves the field.
		press(BACKSPACE, 12);
		key(ENTER);
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.number")));
		key(ESC);
		keys("4");
		press(BACKSPACE, 7);
		keys("5000");
		key(ENTER);
		// 5000 lies outside the range of 1 to 1000 that the error names, and the radius keeps its
		// old value.
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.range", 1, 1000)));
		assertEquals(radius, CustomStarPanel.config().radius());
		press(BACKSPACE, 7);
		keys("80");
		// TAB commits 80 and opens the next field instead of closing the editor; ESC then closes
		// it.
		key(TAB);
		assertEquals(80f, CustomStarPanel.config().radius());
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")), "Tab opened the crater field");
		key(ESC);
		assertFalse(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")));
		// aiming below the horizon is refused
		player.setXRot(45f);
		tick(1);
		keys("8");
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.aim")));
		// a full list refuses another star; X twice drops the selected one
		keys("NNNNNNN");
		assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.full", 8)));
		assertEquals(8, savedNames().size());
		// The first X only arms the drop and leaves 8 saved; the second X removes the selected
		// star.
		keys("X");
		assertEquals(8, savedNames().size());
		keys("X");
		assertEquals(7, savedNames().size());
		tick(1);
		// After one tick the server's own list matches the seven saved stars.
		assertEquals(7, HyperionStars.own(player.getUUID()).size());
		key(ESC);
		assertNull(WhiteSpace.openSet());
	}

	@Test
	@Order(4)
	void theSkillKeyIsMadeOrMovedOntoMAndSelectsHyperionAndTheBadgeFollowsThePower() throws Exception {
		// the Remote made keys for its own skills only, so one is made on M in their category and filed both ways
		KeyMapping made = SkillKeys.of(HyperionSkill.INSTANCE);
		assertNotNull(made);
		// The private SKILLS map, read by reflection, files the mapping back to the skill.
		assertSame(HyperionSkill.INSTANCE, map("SKILLS").get(made));
		assertEquals("M", made.getTranslatedKeyMessage().getString());
		assertEquals(SkillKeys.of(ShootingStar.STARFALL).getCategory(), made.getCategory());
		ClientSkills.select(ShootingStar.TWINKLE);
		WhiteSpace.open(ShootingStar.REMOTE);
		// M is held across a tick while the plate is open, so the mapping can see it but must not
		// change the selection.
		client.press(M);
		tick(1);
		client.release(M);
		assertSame(ShootingStar.TWINKLE, ClientSkills.selected(ShootingStar.REMOTE), "not while a screen is open");
		key(ESC);
		client.press(M);
		tick(1);
		client.release(M);
		assertSame(HyperionSkill.INSTANCE, ClientSkills.selected(ShootingStar.REMOTE));
		// the badge: the spectrum of the live power's radius
		String title = HyperionSkill.INSTANCE.title();
		assertTrue(title.startsWith(HyperionText.get("ss22.hyperion.name") + " \u00A7"), title);
		// Tuning to 8 changes the title, so the colour follows the live power; the tune back to 1
		// restores the default for later tests.
		SkillHolder.tune(player, HyperionSkill.INSTANCE, new Tuning(8f, 1f, 1f));
		assertNotEquals(title, HyperionSkill.INSTANCE.title());
		SkillHolder.tune(player, HyperionSkill.INSTANCE, new Tuning(1f, 1f, 1f));
	}

	/**
	 * Reads a private static field of SkillKeys by name and returns it as an untyped map.
	 */
	static Map<Object, Object> map(String name) throws Exception {
		Field field = SkillKeys.class.getDeclaredField(name);
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Object, Object> map = (Map<Object, Object>) field.get(null);
		return map;
	}

	@Test
	@Order(5)
	void aFilmedStrikePlaysItsCuesFilmSkyAndFogAndLogoutClearsIt() {
		// The pitch of this direction points below the horizon, the way test 5 aims a filmed
		// strike.
		strike(new Vec3(0, -0.5, 1));
		assertEquals(1, HyperionFx.ACTIVE.size());
		assertTrue(HyperionFilm.playing());
		assertTrue(CutsceneDirector.active());
		assertTrue(sounds().contains("shooting_star_ss22:hyperion_mark"));
		client.frame(0f);
		// With the director active the camera sits away from the player's eye.
		assertNotEquals(player.getEyePosition(), client.mc().gameRenderer.getMainCamera().getPosition(), "the director holds the camera");
		// After 64 ticks the sky program has started, so a frame draws the sky and glow passes.
		tick(64);
		client.frame(0.5f);
		assertTrue(HyperionSkyProgram.space(0.5f) > 0f);
		assertTrue(RenderSystem.DRAWN.stream().anyMatch(d -> d.startsWith("hyperion_sky")), RenderSystem.DRAWN.toString());
		assertTrue(RenderSystem.DRAWN.stream().anyMatch(d -> d.startsWith("shooting_star_ss22_glow")), RenderSystem.DRAWN.toString());
		// The test's message says the night's blue fog is tinted toward the strike; it compares
		// fog()[0] with fog()[2].
		assertTrue(client.fog()[0] > client.fog()[2], "the night's blue fog is tinted toward the strike");
		assertTrue(HyperionSky.cover() >= HyperionSkyProgram.space(0f));
		// the sky mixins' helpers change vanilla's values while the show runs
		assertTrue(HyperionSky.skyDarken(0.8f) < 0.8f);
		Vec3 clouds = new Vec3(1, 1, 1);
		assertNotSame(clouds, HyperionSky.cloudColor(clouds));
		// logging out drops the film, the locked star and the show
		client.logout();
		assertTrue(HyperionFx.ACTIVE.isEmpty());
		assertFalse(HyperionFilm.playing());
		assertFalse(CutsceneDirector.active());
		assertEquals(-1, HyperionStarsClient.locked());
		assertEquals(0f, HyperionSkyProgram.space(0f));
		// A new client joins so the next tests have one.
		client = StandInClient.join(player);
	}

	@Test
	@Order(6)
	void anUnfilmedStrikeShowsItsHudShakesAndRunsThePostChain() {
		// With the director disabled the strike is not filmed, so the HUD, shake and post chain
		// are tested in place of the film.
		CutsceneDirector.setEnabled(false);
		HyperionFx fx = strike(new Vec3(0.3, -0.5, 1));
		tick(20);
		assertFalse(HyperionFilm.playing());
		String hud = screen();
		assertTrue(hud.contains(HyperionText.get("ss22.hyperion.hud.name")), hud);
		assertTrue(hud.contains("T-"), hud);
		while (fx.clock(0f) < 640f) tick(1);
		client.frame(0f);
		// The earlier logout's release did not stop the sky shader from drawing for this new show.
		assertTrue(RenderSystem.DRAWN.stream().anyMatch(d -> d.startsWith("hyperion_sky")), "the sky shader outlived the last logout's release");
		var camera = client.mc().gameRenderer.getMainCamera();
		// At least one of yaw or pitch differs from the player's, which is the shake.
		assertTrue(camera.getYRot() != player.getYRot() || camera.getXRot() != player.getXRot(), "the impact shakes the camera");
		assertTrue(client.lastGui().fills() > 0, "overlays and glitch");
		PostFxRenderer.Run post = PostFxRenderer.last();
		assertNotNull(post);
		assertTrue(post.passes().containsKey("shooting_star_ss22:heat"), post.passes().toString());
		// The fourth value of the Heat0 uniform must be above zero, so the heat pass got its
		// uniforms.
		assertTrue(post.passes().get("shooting_star_ss22:heat").get("Heat0")[3] > 0f, "the heat pass got its uniforms");
		// Turned back on so later tests film their strikes.
		CutsceneDirector.setEnabled(true);
	}

	@Test
	@Order(7)
	void theFilmStaysOutOfSomeoneElsesTake() {
		// A subject other than the player, at the origin and facing +z, owns the scene played
		// below.
		Subject other = new Subject() {
			@Override public Vec3 feet(float partialTick) { return Vec3.ZERO; }

			@Override public Vec3 forward() { return new Vec3(0, 0, 1); }
		};
		Vec3 eye = new Vec3(0, 100, 0);
		Cutscene theirs = new Cutscene(other, "", "theirs", 0xFFFFFF, 0,
				List.of(Shot.cut(0, 2000, (shot, tick, p) -> new CameraPose(eye, new Vec3(0, 0, 10), 70f, 0f))));
		// hardCut lets their camera pose hold from the first frame.
		theirs.hardCut();
		CutsceneDirector.play(theirs);
		strike(new Vec3(0, -0.5, 1));
		// Since another scene is playing, the strike's film does not start and reports foreign.
		assertFalse(HyperionFilm.playing());
		assertTrue(HyperionFilm.foreign());
		client.frame(0f);
		assertEquals(eye, client.mc().gameRenderer.getMainCamera().getPosition());
		// Stopping their scene frees the director for later tests.
		CutsceneDirector.stop(other);
	}

	@Test
	@Order(8)
	void theModsTomlNamesTheMixinConfigWhoseGateHandsMixinTheSkyMixinsOnThisClient() throws Exception {
		String toml = new String(HyperionClientTest.class.getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
		// The first config="..." value in the mods.toml names the mixin config handed to the
		// bootstrap.
		Matcher named = Pattern.compile("config=\"([^\"]+)\"").matcher(toml);
		assertTrue(named.find());
		FMLMixinService.bootstrap(named.group(1));
		// On this client the gate returns the three sky mixins in this order.
		assertEquals(List.of("HyperionSkyMixin", "HyperionCloudMixin", "HyperionWeatherMixin"), new MixinGate().getMixins());
		// Handler names carry a prefix before $ss22$; the substring keeps only the part from
		// $ss22$ on.
		assertEquals(List.of("$ss22$emberSky", "$ss22$noWeatherInSpace"), handlers("net.minecraft.client.renderer.LevelRenderer")
				.stream().map(n -> n.substring(n.indexOf("$ss22$"))).toList());
		assertEquals(2, handlers("net.minecraft.client.multiplayer.ClientLevel").size());
	}

	/** The handler methods Mixin put into a game class. */
	static List<String> handlers(String name) throws Exception {
		// Reads the class as FMLMixinService transforms it and keeps the method names starting
		// with handler$, sorted so the order is stable.
		ClassNode node = new ClassNode();
		new ClassReader(FMLMixinService.transform(name)).accept(node, 0);
		return node.methods.stream().map(m -> m.name).filter(n -> n.startsWith("handler$")).sorted().toList();
	}

	@Test
	@Order(9)
	void theSkyHelpersPassVanillaThroughWhenNoStrikeRuns() {
		// A fresh client after logout has no show, so the helpers must return vanilla's values
		// unchanged, even the same cloud vector.
		client.logout();
		client = StandInClient.join(player);
		client.frame(0f);
		assertEquals(0f, HyperionSky.cover());
		assertEquals(0f, HyperionSkyProgram.space(0f));
		assertEquals(0.8f, HyperionSky.skyDarken(0.8f));
		Vec3 clouds = new Vec3(1, 1, 1);
		assertSame(clouds, HyperionSky.cloudColor(clouds));
	}

	@Test
	@Order(10)
	void mouseButtonFourReAimsTheSelectedStarWhileThePlateIsShownAndIsKeptFromTheGame() {
		ClientSkills.select(HyperionSkill.INSTANCE);
		WhiteSpace.open(ShootingStar.REMOTE);
		look(new Vec3(0.3, 0.8, -0.5));
		tick(1);
		// With the plate shown, click returns true: the plate took mouse button 4.
		assertTrue(client.click(GLFW.GLFW_MOUSE_BUTTON_4), "the plate took the click");
		tick(1);
		Vec3 aimed = CustomStarPanel.config().direction();
		// The new aim matches the player's look angle to within 1e-6.
		assertTrue(aimed.distanceTo(client.mc().player.getLookAngle()) < 1e-6, aimed.toString());
		key(ESC);
		look(new Vec3(-0.5, 0.6, 0.2));
		tick(1);
		// With the plate hidden, click returns false and the aim stays as it was.
		assertFalse(client.click(GLFW.GLFW_MOUSE_BUTTON_4), "with the plate hidden the click is the game's");
		assertEquals(aimed, CustomStarPanel.config().direction());
	}

	@Test
	@Order(11)
	void theFilmsFlashesKeepTheirBloomAndTheBlastShotShakesTheCameraOnFilmTimeFromTheImpact() {
		// Filmed again, since test 6 turned the director back on.
		HyperionFx fx = strike(new Vec3(0, -0.5, 1));
		float low = 0f, jumpBloom = 0f;
		while (fx.clock(0f) < 660f) {
			tick(1);
			client.frame(0f);
			// Keeps the highest bloom seen while the clock lies between 125 and 135.
			if (fx.clock(0f) >= 125f && fx.clock(0f) < 135f) jumpBloom = Math.max(jumpBloom, PostFxRenderer.last().grade().bloom);
			// low starts at 0, so only rolls below zero from clock 636 on count.
			if (fx.clock(0f) >= 636f) low = Math.min(low, CutsceneDirector.lastPose().roll());
		}
		assertTrue(HyperionFilm.playing());
		assertTrue(jumpBloom > 0.3f, "the jump flash's bloom during the approach: " + jumpBloom);
		// unshaken, the roll only eases from -1.5 to 0 over the shot
		assertTrue(low < -1.6f, "lowest roll " + low);
	}

	@Test
	@Order(12)
	void anUnplacedStarStaysUnplacedOnTheServerInTheEchoAndTheSavedFile() throws Exception {
		// A star with only a name has no aim, so it has to stay unplaced through the server, the
		// echo and the file.
		RimuNetClient.sendToServer(CustomStarPayload.of(List.of(new CustomStar().name("DARK"))));
		tick(1);
		assertEquals("DARK", CustomStarPanel.config().name());
		assertFalse(HyperionStars.own(player.getUUID()).get(0).placed(), "the server's list");
		assertFalse(CustomStarPanel.config().placed(), "the echo that replaced the client's list");
		var saved = JsonParser.parseString(Files.readString(config.resolve("ss22-hyperion-custom.json")))
				.getAsJsonObject().getAsJsonArray("stars").get(0).getAsJsonObject();
		// The y of an unplaced star is saved as 0.0.
		assertEquals(0.0, saved.get("y").getAsDouble(), "the saved file");
	}

	/**
	 * Read by the listener that test 13 adds to NeoForge's event bus, which stays registered, so
	 * only this flag turns the camera.
	 */
	static boolean frontView;

	@Test
	@Order(13)
	void theNightSkyStarsAreCulledAroundTheCameraNotThePlayersGaze() {
		client.logout();
		client = StandInClient.join(player);
		// Day time 15000 is night.
		server.overworld().setDayTime(15000);
		ClientSkills.select(HyperionSkill.INSTANCE);
		Vec3 high = null;
		// Keeps the last star that does not show by day and stands higher than 0.75.
		for (int i = 0; i < HyperionStars.ALL.size(); i++) {
			Vec3 at = HyperionStars.direction(i, 15000);
			if (!HyperionStars.ALL.get(i).daytime() && at.y > 0.75) high = at;
		}
		assertNotNull(high);
		// the player looks away from a star high in the sky, below the horizon: no star is drawn
		look(high.scale(-1));
		tick(1);
		client.frame(0f);
		assertTrue(RenderSystem.DRAWN.stream().noneMatch(d -> d.startsWith("shooting_star_ss22_glare")), RenderSystem.DRAWN.toString());
		// a third-person front view turns the camera round, toward that star
		NeoForge.EVENT_BUS.addListener(ViewportEvent.ComputeCameraAngles.class, e -> {
			if (frontView) {
				e.setYaw(e.getYaw() + 180f);
				e.setPitch(-e.getPitch());
			}
		});
		// True for one frame only, then reset so later frames use the plain camera.
		frontView = true;
		client.frame(0f);
		frontView = false;
		assertTrue(RenderSystem.DRAWN.stream().anyMatch(d -> d.startsWith("shooting_star_ss22_glare")), RenderSystem.DRAWN.toString());
	}
}
