/*
 * Drives the mod's client side through one shared game process: a temporary config directory
 * holding a saved star sheet, a client joined to a server's player, and every network payload
 * captured in SENT. The numbered tests run in @Order sequence and share static state (the player,
 * the server, the client's open plate, its locks and its selected skill), so each test starts from
 * what the earlier ones left behind. The helpers tick the server and then the client, press keys,
 * read the drawn HUD text, filter captured payloads by type and read the saved JSON sheet back
 * from disk. The last test has no @Order, so JUnit runs it after the numbered ones; it checks
 * CustomStar.check on its own.
 */
package dev.ss22.hyperion.mc1201.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import cyou.rimuru.rimulib.mc1201.Rimulib;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.CustomStar;
import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.HyperionText;
import dev.ss22.hyperion.mc1201.StarBridge;
import dev.ss22.hyperion.mc1201.client.render.HyperionRenderTypes;
import dev.ss22.hyperion.mc1201.client.sky.HyperionSkyProgram;
import dev.ss22.hyperion.mc1201.net.CustomStarPayload;
import dev.ss22.hyperion.mc1201.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1201.net.HyperionStarLockPayload;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.StandInClient;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.StandInServer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.StandInMixins;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.shootingstar.mc1201.ShootingStar;

/**
 * The client jobs of the 1.20.1 tree, through HyperionMod as the loader starts it: one game
 * process (the client joined to a server's operator), the jobs in the order a player meets them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HyperionClientTest {
  /**
   * Temporary directory set as the mod config directory; savedNames and test 10 read
   * ss22-hyperion-custom.json from here to see what reached disk.
   */
  static Path config;
  static StandInClient client;
  /**
   * Replaced by a fresh server in test 11, so the tests after it run in the new world.
   */
  static StandInServer server;
  /**
   * Reassigned in test 11 to the player who joins the new server; tests before that use the first
   * join.
   */
  static ServerPlayer player;
  /**
   * Every payload RimuNet.onSend sees, in send order, from setup onward. It is never cleared, so
   * counts are cumulative: test 1 sees one sync payload, and test 2 sees two after pressing N.
   */
  static final List<RimuNet.Sent> SENT = new ArrayList<>();

  @BeforeAll
  static void start() throws Exception {
    // The config file is written before StandInLoader.load and before client.join, so the saved
    // sheet already exists when the mod loads and when the player logs in.
    config = Files.createTempDirectory("ss22-config");
    FMLPaths.CONFIGDIR.set(config);
    // A version 3 sheet with one star whose direction (0.6, 0.8, 0.0) has length 1, since 0.36 +
    // 0.64 = 1; its name is the one test 2 expects in the first echo.
    Files.writeString(config.resolve("ss22-hyperion-custom.json"),
        "{\"version\":3,\"stars\":[{\"id\":\"saved\",\"name\":\"SAVED STAR\",\"class\":1,\"x\":0.6,\"y\":0.8,\"z\":0.0}]}");
    client = new StandInClient();
    // Loads ShootingStar ahead of HyperionMod on the client side; test 1 then checks that
    // HyperionMod registered and installed its bridge.
    StandInLoader.load(Dist.CLIENT, ShootingStar.class, HyperionMod.class);
    server = new StandInServer(64);
    server.overworld().setDayTime(18000);
    // Hooked before the join so the login push is captured; test 1 relies on exactly one
    // CustomStarSyncPayload being recorded by then.
    RimuNet.onSend = SENT::add;
    player = server.join("Player", 4);
    // The Remote is given before the client joins, and every later cast and plate in these tests
    // goes through it.
    SkillHolder.give(player, ShootingStar.REMOTE);
    client.join(player);
    // strikes here are plain strikes, never collapses
    server.command(player, "/ss22hyperion collapse 0");
  }

  // ------------------------------------------------------------------------------ the rig

  static void tick(int times) {
    // Each step ticks the server first and then the client, so anything the server sends during a
    // step is already queued when the client ticks in that same step.
    for (int i = 0; i < times; i++) {
      server.tick();
      client.tick();
    }
  }

  /** The text a frame drew, shadows (black) left out, pieces joined in drawing order. */
  static String screen(StandInClient.Frame frame) {
    // The mask drops alpha before the test, so any fully black text is left out whatever its
    // alpha: 0xFF000000 gives 0 and is dropped, while 0xFFFFFFFF is kept. Pieces are joined by
    // "|", which is why test 2 strips "|" before searching for a word that may be split across
    // pieces.
    return frame.texts().stream().filter(t -> (t.argb() & 0xFFFFFF) != 0).map(GuiGraphics.Text::text)
        .collect(Collectors.joining("|"));
  }

  /**
   * Draws a fresh frame at partial tick 0 and returns its text.
   */
  static String screen() {
    return screen(client.frame(0f));
  }

  static void keys(String keys) {
    // Sends each character as its own key press; the plate tests use this for letters such as N
    // and X and for the digits that open fields.
    for (char c : keys.toCharArray()) client.key(c);
  }

  static void press(int code, int times) {
    // Repeats one key code, for example BACKSPACE 16 times to empty a field whatever its current
    // length.
    for (int i = 0; i < times; i++) client.key(code);
  }

  static <T> List<T> sent(Class<T> type) {
    // Keeps send order, so get(0) is the earliest payload of that type and the last element is the
    // newest.
    return SENT.stream().map(RimuNet.Sent::payload).filter(type::isInstance).map(type::cast).toList();
  }

  static List<String> savedNames() throws Exception {
    // Reads the file on every call, so the names reflect what was written to disk rather than any
    // in-memory list.
    var stars = JsonParser.parseString(Files.readString(config.resolve("ss22-hyperion-custom.json")))
        .getAsJsonObject().getAsJsonArray("stars");
    List<String> names = new ArrayList<>();
    stars.forEach(s -> names.add(s.getAsJsonObject().get("name").getAsString()));
    return names;
  }

  static void look(Vec3 at) {
    // The direction is normalised first. Yaw is atan2(-x, z) and pitch is -asin(y), both in
    // degrees. For example, (0, -0.5, 1) normalises to a y of about -0.447, giving yaw 0 and pitch
    // about +26.6, which is a downward look.
    Vec3 d = at.m_82541_();
    player.setRot((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), (float) -Math.toDegrees(Math.asin(d.f_82480_)));
  }

  /**
   * Codes for the special keys, passed to client.key(int) rather than typed as characters.
   */
  static final int ESC = 256, ENTER = 257, TAB = 258, BACKSPACE = 259, DOWN = 264, UP = 265;

  // ------------------------------------------------------------------------------ the jobs

  @Test
  @Order(1)
  void loadsAsTheLoaderDoesArmingOnceAndInstallingTheClient() {
    assertTrue(Rimulib.registered().containsKey(HyperionMod.MOD_ID));
    assertTrue(StarBridge.installed());
    assertSame(ShootingStar.REMOTE, SkillSet.of(HyperionSkill.INSTANCE));
    // common and client setup both arrived: one login push, one echo
    assertEquals(1, sent(CustomStarSyncPayload.class).size());
    // The help command reports 1 for success. The render types are checked next, before any frame
    // has been drawn.
    assertEquals(1, server.command(player, "/ss22hyperion help"));
    assertFalse(HyperionRenderTypes.ready());
    client.frame(0f);
    assertTrue(HyperionRenderTypes.ready(), "the glow shader loads from the mod's JSON on the first frame");
  }

  @Test
  @Order(2)
  void theSavedSheetGoesUpAtLoginAndEachEditIsEchoedSavedAndInTheSkyAndPickable() throws Exception {
    // loaded from the file, sent at login, normalised and echoed
    CustomStarSyncPayload echo = sent(CustomStarSyncPayload.class).get(0);
    // The first echo holds the single star from the file written in start().
    assertEquals(List.of("SAVED STAR"), echo.config().sheet().stream().map(CustomStar::name).toList());
    assertEquals(List.of("SAVED STAR"), HyperionStars.own(player.m_20148_()).stream().map(CustomStar::name).toList());
    // Selecting Hyperion and opening the Remote's WhiteSpace shows the plate, where N adds a star.
    ClientSkills.select(HyperionSkill.INSTANCE);
    WhiteSpace.open(ShootingStar.REMOTE);
    keys("N");
    List<CustomStarSyncPayload> echoes = sent(CustomStarSyncPayload.class);
    // Two syncs now: the login push and the echo of the N edit.
    assertEquals(2, echoes.size());
    List<CustomStar> sheet = echoes.get(1).config().sheet();
    assertEquals(List.of("SAVED STAR", "NEW STAR 2"), sheet.stream().map(CustomStar::name).toList());
    // The plate's selected star is the new one, so the echo replaced the client's list rather than
    // merging into it.
    assertEquals(sheet.get(1).id(), CustomStarPanel.config().id(), "the echo replaced the client's list");
    assertEquals(List.of("SAVED STAR", "NEW STAR 2"), savedNames());
    // the new star stands in the sky, where the server lets the player pick and lock it
    int index = -1;
    // Scans the whole sky for the custom star with the new id; the last match wins, and the index
    // stays -1 if there is none.
    for (int i = 0; i < HyperionStars.ALL.size(); i++) {
      if (HyperionStars.ALL.get(i).custom() && sheet.get(1).id().equals(HyperionStars.ALL.get(i).id())) index = i;
    }
    assertTrue(index >= 0);
    // ESC closes the plate before aiming and casting.
    client.key(ESC);
    // Aims at where that star stands at the current day time, so the server's pick finds it.
    look(HyperionStars.direction(index, server.overworld().m_46468_()));
    tick(1);
    assertFalse(SkillSet.cast(player, HyperionSkill.INSTANCE, 1f, 1f), "the first press only locks");
    HyperionStarLockPayload lock = sent(HyperionStarLockPayload.class).get(0);
    assertEquals(sheet.get(1).id(), lock.id());
    // The client's lock points at the same sky index the server locked.
    assertEquals(index, HyperionStarsClient.locked());
    String hud = screen();
    assertTrue(hud.replace("|", "").contains("LOCKED"), hud);
    // the lock runs out on game time, also while the day clock stands still
    long day = server.overworld().m_46468_();
    // After 100 ticks the day time is set back to its earlier value, so any drop in lockLeft must
    // come from game time and not from the day clock.
    tick(100);
    server.overworld().setDayTime(day);
    assertEquals(0.75f, HyperionStarsClient.lockLeft(0f), 0.01f);
  }

  @Test
  @Order(3)
  void thePlateTakesItsKeysAndRefusesBadInput() throws Exception {
    // The plate reopens with the star added in test 2 still selected.
    WhiteSpace.open(ShootingStar.REMOTE);
    CustomStar second = CustomStarPanel.config();
    // UP moves the selection to the first star and DOWN moves it back; the id check confirms it is
    // the same star.
    client.key(UP);
    assertEquals("SAVED STAR", CustomStarPanel.config().name());
    client.key(DOWN);
    assertSame(second.id(), CustomStarPanel.config().id());
    // name: emptied, then badly formed, then kept
    keys("1");
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")));
    // Sixteen backspaces empty the name, and ENTER on an empty name shows the empty-name error.
    press(BACKSPACE, 16);
    client.key(ENTER);
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.name.empty")));
    // The trailing space triggers the edge error. One backspace removes it, and the next ENTER
    // keeps "VEGA".
    client.type("VEGA ");
    client.key(ENTER);
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.name.edge")));
    client.key(BACKSPACE);
    client.key(ENTER);
    assertEquals("VEGA", CustomStarPanel.config().name());
    // numbers: none, out of range (the star keeps its value), then Tab keeps the value and opens the next field
    float radius = CustomStarPanel.config().radius();
    // Field 3 is cleared and entered empty, which gives the number error; ESC then leaves it.
    keys("3");
    press(BACKSPACE, 12);
    client.key(ENTER);
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.number")));
    client.key(ESC);
    // Key 4 opens the radius field: 5000 is above the 1 to 1000 range, so the error shows and the
    // radius keeps its old value.
    keys("4");
    press(BACKSPACE, 7);
    client.type("5000");
    client.key(ENTER);
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.range", 1, 1000)));
    assertEquals(radius, CustomStarPanel.config().radius());
    // The field is still open with "5000" in it; after clearing it, 80 is typed and TAB commits it
    // while moving to the next field.
    press(BACKSPACE, 7);
    client.type("80");
    client.key(TAB);
    assertEquals(80f, CustomStarPanel.config().radius());
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")), "Tab opened the crater field");
    client.key(ESC);
    assertFalse(screen().contains(HyperionText.get("ss22.hyperion.custom.edit")));
    // aiming below the horizon is refused
    player.setRot(0f, 45f);
    tick(1);
    keys("8");
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.aim")));
    // a full list refuses another star; X twice drops the selected one
    keys("NNNNNN");
    keys("N");
    assertTrue(screen().contains(HyperionText.get("ss22.hyperion.custom.err.full", 8)));
    assertEquals(8, savedNames().size());
    // The first X does not delete anything; only the second one drops the selected star, both on
    // disk and in the server's list.
    keys("X");
    assertEquals(8, savedNames().size());
    keys("X");
    assertEquals(7, savedNames().size());
    assertEquals(7, HyperionStars.own(player.m_20148_()).size());
    client.key(ESC);
    // After ESC no set is open.
    assertNull(WhiteSpace.openSet());
  }

  @Test
  @Order(4)
  void theSkillKeyIsMovedOrMadeOnMAndSelectsHyperionAndTheBadgeFollowsThePower() throws Exception {
    KeyMapping key = SkillKeys.of(HyperionSkill.INSTANCE);
    // The key reads "M" at load, which the message says comes from moving it off its unbound
    // default.
    assertEquals("M", key.m_90863_().getString(), "moved off its unbound default");
    // With the plate open, M leaves Twinkle selected; after ESC the same key selects Hyperion.
    ClientSkills.select(ShootingStar.TWINKLE);
    WhiteSpace.open(ShootingStar.REMOTE);
    keys("M");
    tick(1);
    assertSame(ShootingStar.TWINKLE, ClientSkills.selected(ShootingStar.REMOTE), "not while a screen is open");
    client.key(ESC);
    keys("M");
    tick(1);
    assertSame(HyperionSkill.INSTANCE, ClientSkills.selected(ShootingStar.REMOTE));
    // without a key of its own, one is made on M in the Remote's category and filed both ways
    Map<?, ?> keys = map("KEYS");
    // Removing the entry from both of SkillKeys' private maps leaves Hyperion with no key, so
    // attach must make and file a new one.
    keys.remove(HyperionSkill.INSTANCE);
    map("SKILLS").remove(key);
    KeyMapping made = RemoteKey.attach();
    assertSame(made, SkillKeys.of(HyperionSkill.INSTANCE));
    assertSame(HyperionSkill.INSTANCE, map("SKILLS").get(made));
    assertEquals("M", made.m_90863_().getString());
    // The made key shares its category with the Starfall key.
    assertEquals(SkillKeys.of(ShootingStar.STARFALL).m_90858_(), made.m_90858_());
    // the badge: the spectrum of the live power's radius
    String title = HyperionSkill.INSTANCE.title();
    // The title is the localised name followed by a space and the section sign, which starts a
    // formatting code.
    assertTrue(title.startsWith(HyperionText.get("ss22.hyperion.name") + " \u00A7"), title);
    // Setting the power's radius to 8 changes the title, and it is set back to 1 so the casts in
    // later tests use the plain tuning.
    SkillTuning.set(HyperionSkill.INSTANCE, 8f, 1f);
    assertNotEquals(title, HyperionSkill.INSTANCE.title());
    SkillTuning.set(HyperionSkill.INSTANCE, 1f, 1f);
  }

  /**
   * Reads a static field of SkillKeys by name through reflection; get(null) works only because the
   * field is static, and the cast to a raw Object map is unchecked.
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
    // Looks down and ahead so the strike has ground to land on.
    look(new Vec3(0, -0.5, 1));
    assertTrue(SkillSet.cast(player, HyperionSkill.INSTANCE, 1f, 1f));
    assertEquals(1, HyperionFx.ACTIVE.size());
    assertTrue(HyperionFilm.playing());
    assertTrue(CutsceneDirector.active());
    // One tick lets the client play the cue sounds of the strike packet.
    tick(1);
    List<String> sounds = client.sounds().stream().map(s -> s.m_7904_().toString()).toList();
    assertTrue(sounds.contains("shooting_star_ss22:hyperion_mark"), sounds.toString());
    StandInClient.Frame frame = client.frame(0f);
    assertNotEquals(player.m_146892_(), frame.camera().m_90583_(), "the director holds the camera");
    // Sixty-four more ticks move the film far enough that the sky program reports space and both
    // the sky and glow passes are drawn.
    tick(64);
    frame = client.frame(0.5f);
    assertTrue(HyperionSkyProgram.space(0.5f) > 0f);
    assertTrue(frame.draws().stream().anyMatch(d -> d.startsWith("hyperion_sky")), frame.draws().toString());
    assertTrue(frame.draws().stream().anyMatch(d -> d.startsWith("hyperion_glow")), frame.draws().toString());
    // The client level's value at partial 0.5 is compared with the blue part of the fog colour; a
    // difference shows the fog was tinted.
    float light = Minecraft.m_91087_().f_91073_.m_104805_(0.5f);
    assertNotEquals(light, frame.fog()[2], "the fog is tinted");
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
    // Rejoining gives later tests a live client again.
    client.join(player);
  }

  @Test
  @Order(6)
  void anUnfilmedStrikeShowsItsHudShakesAndRunsThePostChain() {
    // With the director off, the next strike plays without a film, so the HUD, the shake and the
    // post chain are drawn directly.
    CutsceneDirector.setEnabled(false);
    // A second player at x 40.5 casts, and the first assertion checks that this client still
    // receives the strike packet.
    ServerPlayer other = server.join("Other", 0);
    other.setPos(40.5, 64, 0.5);
    SkillHolder.give(other, ShootingStar.REMOTE);
    SkillSet.cast(other, HyperionSkill.INSTANCE, 1f, 1f);
    HyperionFx fx = HyperionFx.top();
    assertNotNull(fx, "the strike packet reached this client");
    assertFalse(HyperionFilm.playing());
    // After 20 ticks the HUD shows the power's name and a "T-" countdown.
    tick(20);
    String hud = screen();
    assertTrue(hud.contains(HyperionText.get("ss22.hyperion.hud.name")), hud);
    assertTrue(hud.contains("T-"), hud);
    while (fx.clock(0f) < 640f) tick(1);
    // An angles event built with yaw 10 and pitch 20 is posted on the Forge bus; if either value
    // comes back changed, a listener shook the camera.
    var angles = new ViewportEvent.ComputeCameraAngles(client.minecraft().f_91063_.m_109153_(), 0.0, 10f, 20f, 0f);
    MinecraftForge.EVENT_BUS.post(angles);
    assertTrue(angles.getYaw() != 10f || angles.getPitch() != 20f, "the impact shakes the camera");
    StandInClient.Frame frame = client.frame(0f);
    assertTrue(frame.fills() > 0, "overlays and glitch");
    // takeFrames returns the post passes that ran; the heat pass is expected among them.
    List<String> post = PostFxRenderer.takeFrames();
    assertTrue(post.stream().anyMatch(p -> p.contains("pass shooting_star_ss22:heat")), post.toString());
    // Turned back on so test 12 films its strike.
    CutsceneDirector.setEnabled(true);
  }

  @Test
  @Order(7)
  void theMixinConfigNamesMixinGateWhichChoosesTheSkyMixinsOnThisClient() throws Exception {
    // Reads the mixin config file and reports both the plugin class it names and the mixins that
    // plugin chose, in order.
    StandInMixins.Choice choice = StandInMixins.choose("shooting_star_ss22.mixins.json");
    assertEquals("dev.ss22.hyperion.mc1201.mixin.MixinGate", choice.plugin());
    assertEquals(List.of("HyperionSkyMixin", "HyperionCloudMixin", "HyperionWeatherMixin"), choice.mixins());
  }

  @Test
  @Order(8)
  void theSkyHelpersPassVanillaThroughWhenNoStrikeRuns() {
    // A logout and rejoin clear the show left over from test 6, so the helpers should return
    // vanilla's values unchanged.
    client.logout();
    client.join(player);
    client.frame(0f);
    assertEquals(0f, HyperionSky.cover());
    assertEquals(0f, HyperionSkyProgram.space(0f));
    assertEquals(0.8f, HyperionSky.skyDarken(0.8f));
    Vec3 clouds = new Vec3(1, 1, 1);
    // The very same instance comes back, not just an equal one.
    assertSame(clouds, HyperionSky.cloudColor(clouds));
  }

  @Test
  @Order(9)
  void mouseButtonThreeReAimsTheSelectedStarOnlyWhileThePlateIsShown() {
    ClientSkills.select(HyperionSkill.INSTANCE);
    WhiteSpace.open(ShootingStar.REMOTE);
    // A normalised upward direction, so the aimed direction can be compared by distance.
    Vec3 up = new Vec3(0.3, 0.8, -0.5).m_82541_();
    look(up);
    tick(1);
    // With the plate shown, button 3 is consumed and re-aims the selected star; the distance check
    // allows 1e-3 for rounding.
    assertTrue(client.click(3), "the click is kept from the game");
    Vec3 aimed = CustomStarPanel.config().direction();
    assertEquals(0, aimed.m_82554_(up), 1e-3);
    client.key(ESC);
    look(new Vec3(-0.5, 0.6, 0.2));
    tick(1);
    // Once the plate is closed the click passes through, and the star keeps the direction it had.
    assertFalse(client.click(3), "with the plate hidden the game has it");
    assertEquals(aimed, CustomStarPanel.config().direction());
  }

  @Test
  @Order(10)
  void anUnplacedStarStaysUnplacedOnTheServerInTheEchoInTheFileAndOutOfTheSky() throws Exception {
    // A whole one-star sheet with no direction set replaces the list, so VEGA and the others are
    // gone as well.
    RimuNetClient.sendToServer(CustomStarPayload.of(List.of(new CustomStar().name("DARK"))));
    tick(1);
    assertFalse(HyperionStars.own(player.m_20148_()).get(0).placed(), "the server's list");
    assertEquals("DARK", CustomStarPanel.config().name());
    assertFalse(CustomStarPanel.config().placed(), "the echo that replaced the client's list");
    var saved = JsonParser.parseString(Files.readString(config.resolve("ss22-hyperion-custom.json")))
        .getAsJsonObject().getAsJsonArray("stars").get(0).getAsJsonObject();
    // The unplaced star is saved with y 0.0.
    assertEquals(0.0, saved.get("y").getAsDouble(), "the saved file");
    // No custom star is left in the sky, because the only remaining one is unplaced.
    assertTrue(HyperionStars.ALL.stream().noneMatch(HyperionStars.Star::custom), "the sky");
  }

  @Test
  @Order(11)
  void aStrikeLeftFallingWhenTheServerStopsIsDroppedWithIt() {
    // The strike uses the second tuning value 8; the last HyperionFxPayload sent is this strike's,
    // so its target is read from it.
    assertTrue(SkillSet.cast(leaver(), HyperionSkill.INSTANCE, 1f, 8f));
    List<HyperionFxPayload> strikes = sent(HyperionFxPayload.class);
    Vec3 target = strikes.get(strikes.size() - 1).target();
    ServerLevel old = server.overworld();
    // Records a block beside the target in the old level before the strike lands, so it can be
    // compared after the server stops.
    BlockPos bowl = new BlockPos((int) Math.floor(target.f_82479_), 62, (int) Math.floor(target.f_82481_) + 5);
    Block ground = old.m_8055_(bowl).m_60734_();
    // Five ticks leave the strike falling when the client logs out and the server stops.
    tick(5);
    client.logout();
    server.stop();
    // The new server gets the same day time as the one built in start().
    server = new StandInServer(64);
    server.overworld().setDayTime(18000);
    assertTrue(SkillSet.cast(leaver(), HyperionSkill.INSTANCE, 1f, 8f), "the next world takes the same player's strike");
    // The player and the client move to the new world for the remaining tests.
    player = server.join("Player", 4);
    SkillHolder.give(player, ShootingStar.REMOTE);
    client.join(player);
    tick(80);  // well past the old strike's impact and carve at speed 8
    assertSame(ground, old.m_8055_(bowl).m_60734_(), "the old strike no longer ticks the old level");
  }

  /** A player with the Remote on the server, far from the strikes of the tests, looking at the ground ahead. */
  static ServerPlayer leaver() {
    // Every call joins under the same name, which the message at the second cast treats as the
    // same player, placed 4000 blocks out with a downward pitch of 60.
    ServerPlayer leaver = server.join("Leaver", 0);
    SkillHolder.give(leaver, ShootingStar.REMOTE);
    leaver.setPos(4000.5, 64, 0.5);
    leaver.setRot(0, 60);
    return leaver;
  }

  @Test
  @Order(12)
  void theBlastShotShakesAtImpactAndItsEyeSettles() {
    look(new Vec3(0, -0.5, 1));
    assertTrue(SkillSet.cast(player, HyperionSkill.INSTANCE, 1f, 1f));  // the new world above holds no strike of the player's
    HyperionFx fx = HyperionFilm.filmed();
    Camera camera = client.minecraft().f_91063_.m_109153_();
    // the director's pose from impact to film time 660, every quarter tick: pitch, the eye's distance from the target
    List<float[]> shot = new ArrayList<>();
    // Runs until film time 660 and samples four partials per tick (0, 0.25, 0.5, 0.75), skipping
    // any sample before film time 636.
    while (fx.clock(0f) < 660f) {
      for (float partial = 0f; partial < 1f; partial += 0.25f) {
        if (fx.clock(partial) < 636f) continue;
        var angles = new ViewportEvent.ComputeCameraAngles(camera, partial, 0f, 0f, 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        // Each sample keeps the pitch and the camera's distance from the strike target.
        shot.add(new float[] {angles.getPitch(), (float) camera.m_90583_().m_82554_(fx.target())});
      }
      tick(1);
    }
    int turns = 0, n = shot.size();
    // Counts sign changes between successive pitch steps. Pitches 10, 12, 11, 13 step by +2, -1
    // and +2, giving products -2 and -2, so 2 turns.
    for (int i = 1; i < n - 1; i++) {
      if ((shot.get(i + 1)[0] - shot.get(i)[0]) * (shot.get(i)[0] - shot.get(i - 1)[0]) < 0) turns++;
    }
    assertTrue(turns >= 2, "the impact shakes the view: " + turns + " turns");
    // early is the distance change over the first two sample intervals and late the change over
    // the last two. For example, early 0.5 against late 2 passes, since 0.5 < 1.
    float early = shot.get(2)[1] - shot.get(0)[1], late = shot.get(n - 1)[1] - shot.get(n - 3)[1];
    assertTrue(early < late / 2, "the eye thrown back at impact draws in as the orbit widens: " + early + " vs " + late);
  }

  /**
   * Read by the listener added in test 13; that listener stays on the bus afterwards, but it acts
   * only while this flag is true.
   */
  static boolean frontView;

  @Test
  @Order(13)
  void theNightSkyStarsAreCulledAroundTheCameraNotThePlayersGaze() {
    // A fresh login and a day time of 15000 give a night sky without a strike running.
    client.logout();
    client.join(player);
    server.overworld().setDayTime(15000);
    ClientSkills.select(HyperionSkill.INSTANCE);
    Vec3 high = null;
    // Keeps the last non-daytime star whose direction's y is above 0.75, meaning one high
    // overhead.
    for (int i = 0; i < HyperionStars.ALL.size(); i++) {
      Vec3 at = HyperionStars.direction(i, 15000);
      if (!HyperionStars.ALL.get(i).daytime() && at.f_82480_ > 0.75) high = at;
    }
    assertNotNull(high);
    // the player looks away from a star high in the sky, below the horizon: no star is drawn
    look(high.m_82490_(-1));
    tick(1);
    List<String> drawn = client.frame(0f).draws();
    assertTrue(drawn.stream().noneMatch(d -> d.startsWith("hyperion_glow")), drawn.toString());
    // a third-person front view turns the camera round, toward that star
    MinecraftForge.EVENT_BUS.addListener((ViewportEvent.ComputeCameraAngles e) -> {
      if (frontView) {
        e.setYaw(e.getYaw() + 180f);
        e.setPitch(-e.getPitch());
      }
    });
    // The flag is set only around a single frame, so the listener leaves every other frame alone.
    frontView = true;
    drawn = client.frame(0f).draws();
    frontView = false;
    assertTrue(drawn.stream().anyMatch(d -> d.startsWith("hyperion_glow")), drawn.toString());
  }

  @Test
  void namesThatAreTooLongGappedOrLowercaseAreRefused() {
    // "SEVENTEEN LETTERS" has 17 characters counting the space and is refused as too long. The
    // double space is refused as a gap, and the lowercase letters are refused as bad characters.
    assertEquals("ss22.hyperion.custom.err.name.long", CustomStar.check("SEVENTEEN LETTERS"));
    assertEquals("ss22.hyperion.custom.err.name.gap", CustomStar.check("A  B"));
    assertEquals("ss22.hyperion.custom.err.name.chars", CustomStar.check("vega"));
  }
}
