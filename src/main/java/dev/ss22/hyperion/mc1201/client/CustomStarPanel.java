/*
 * Draws a configuration plate in the menu for up to eight custom stars, edits them from the
 * keyboard, and keeps three copies in step: the STARS list, a JSON file in the config directory,
 * and the server. install() hooks draw, key, click and the sync receiver once; draw() rebuilds CAPS
 * every frame and keys() paints the cap captions over everything else. A key press moves the
 * cursor, adds a star, arms or performs a removal, or opens a text edit that commit() parses into
 * the selected star. Each accepted change runs through changed(), which normalises every star,
 * hands the list to HyperionStars, saves the file and sends the list to the server. A sync from
 * the server replaces the list wholesale and keeps the selection by id.
 */
package dev.ss22.hyperion.mc1201.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyou.rimuru.rimulib.mc1201.client.api.MenuApi;
import cyou.rimuru.rimulib.mc1201.client.api.UiApi;
import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.CustomStar;
import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.HyperionText;
import dev.ss22.hyperion.mc1201.net.CustomStarPayload;
import dev.ss22.hyperion.mc1201.net.CustomStarSyncPayload;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * The configuration panel for custom stars.
 *
 * <p>A row is three parts that never fight over one x: label left, value starting at a fixed field edge, key cap last at a fixed
 * right edge.</p>
 *
 * <p>Stars live in HyperionStars' sky the instant they change; the server gets the whole short list on change.</p>
 */
public final class CustomStarPanel {

  private CustomStarPanel() {
  }

  /**
   * Plate width in unscaled units; every x below is measured from the plate's left edge before
   * draw() applies its scale.
   */
  private static final int WIDTH = 250;
  /**
   * Vertical advance of a one-line field row; CHOICE is used by rows with a second line (choice
   * and bearing), SECTION by headers and the list bar, and LROW by each star in the list.
   */
  private static final int ROW = 21;
  private static final int CHOICE = 29;
  private static final int SECTION = 18;
  private static final int HEAD = 20;
  private static final int FOOT = 16;
  private static final int LROW = 13;

  /**
   * Fixed height of everything below the list, added by height() only when there are stars; it
   * must cover the rows draw() stacks there, or they would run into the footer. EMPTY replaces the
   * list height when the list is empty.
   */
  private static final int EDITOR = 267;
  private static final int GAP = 5;
  private static final int EMPTY = 18;

  private static final int LABEL_X = 12;
  private static final int FIELD_X0 = 100;
  private static final int FIELD_X1 = 212;
  private static final int CAP_RIGHT = 228;

  private static final int PAPER = 0xFFF4EFE2;
  private static final int PAPER_SOFT = 0xFFFFFDF6;
  private static final int PAPER_DIM = 0xFFE8DFC9;
  private static final int SHADOW = 0x26000000;
  private static final int INK = 0xFF2E3436;
  private static final int MUTED = 0xFF8A8F99;
  private static final int RULE = 0xFFD8D2C4;
  private static final int GOLD = 0xFFC89B3C;
  private static final int WARN = 0xFFC0503A;
  private static final int GOOD = 0xFF4E7A4E;

  /**
   * How long a note stays in the footer before the help text returns.
   */
  private static final long NOTE_MILLIS = 6000L;

  /**
   * Filled by capAt() during a frame and drained by keys() at its end, so captions land on top of
   * every plate; cleared at the start of draw() so a hidden frame draws none.
   */
  private static final List<Cap> CAPS = new ArrayList<>();
  /**
   * The editable list, passed to HyperionStars.setCustom after every change; add() and load() stop
   * it at eight.
   */
  private static final List<CustomStar> STARS = new ArrayList<>();
  /**
   * Index into STARS; it can point past the end when the list is empty, which is why selected()
   * checks bounds.
   */
  private static int selected;
  private static boolean installed;
  private static boolean loaded;

  /**
   * Name of the field being typed into ("name", "suns", "radius", "hole" or "distance"), or null
   * when no edit is open; buffer holds the typed text.
   */
  private static String editing;
  private static String buffer = "";
  /**
   * Footer message, the Util.m_137550_ value when it was set, and whether it is drawn in WARN
   * instead of GOOD.
   */
  private static String note;
  private static long noteAt;
  private static boolean refused;
  /**
   * Set by the first X press; 0 means disarmed, and every other action resets it so a later X
   * starts a fresh arming.
   */
  private static long armedAt;
  /**
   * Last reason logged by probe() and how many have been logged, so a hidden plate does not flood
   * the log every frame.
   */
  private static String probed;
  private static int probes;

  /** Loads the saved stars and hooks the plate into the menu, the key handler and the network. */
  public static void install() {
    // installed is set before the try, so a failure partway through is not retried by a second
    // call.
    if (installed) {
      return;
    }
    installed = true;
    try {
      load();
      UiApi.onMenuDraw(CustomStarPanel::draw);
      MenuApi.onKey(CustomStarPanel::key);
      // The server's sheet replaces the local list on the client thread.
      RimuNetClient.receive(CustomStarSyncPayload.PACKET,
          (payload, context) -> context.client().execute(() -> syncFrom(payload)));
      // Every login sends the saved list, so the server gets the stars even if nothing is edited
      // that session.
      MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> push());
      // A mouse press that click() uses re-aims the star and is kept from the game.
      MinecraftForge.EVENT_BUS.addListener((InputEvent.MouseButton.Pre event) -> {
        if (event.getAction() == GLFW.GLFW_PRESS && click(event.getButton())) event.setCanceled(true);
      });
      // The sky receives the loaded stars before any edit happens.
      HyperionStars.setCustom(STARS);
      announce();
    } catch (Throwable e) {
      HyperionMod.LOG.warn("SS-22 Hyperion couldn't put up its custom-star plate; "
          + "the five named stars are untouched.", e);
    }
  }

  /**
   * Diagnostics only: logs where the skill sits in its set and what is selected; nothing else
   * depends on it.
   */
  private static void announce() {
    SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
    if (set == null) {
      HyperionMod.LOG.warn("SS-22 custom-star plate: our skill has no set yet; the plate waits for one.");
      return;
    }
    Skill selected = ClientSkills.selected(set);
    HyperionMod.LOG.info("SS-22 custom-star plate armed (set {}; {} skills; ours at {}; selected {}).",
        set.id, set.skills.size(), set.skills.indexOf(HyperionSkill.INSTANCE),
        selected == null ? "none" : selected.id());
  }

  /** The selected star, or null when there is none. */
  public static CustomStar config() {
    return selected();
  }

  private static CustomStar selected() {
    // Null on an empty list or an index out of range.
    return selected >= 0 && selected < STARS.size() ? STARS.get(selected) : null;
  }

  /**
   * Returns true when the key is consumed, false to leave it to the host.
   */
  private static boolean key(int keyCode) {
    // Keys act only while the menu captures input and the Hyperion skill is the selected one, the
    // same test draw() uses to show the plate.
    if (!MenuApi.capturesInput() || !active()) {
      return false;
    }
    // code is -1 for any non-control key and typed is 0 for any key that is not text, so each
    // branch below tests one of them.
    int code = control(keyCode);
    char typed = typed(keyCode);
    // While editing, every key is consumed, so N, X and digits go into the buffer instead of
    // acting as commands.
    if (editing != null) {
      // Escape discards the edit, enter commits, tab commits and opens the next field, backspace
      // deletes one character.
      if (code == GLFW.GLFW_KEY_ESCAPE) {
        drop();
      } else if (code == GLFW.GLFW_KEY_ENTER) {
        commit(false);
      } else if (code == GLFW.GLFW_KEY_TAB) {
        commit(true);
      } else if (code == GLFW.GLFW_KEY_BACKSPACE) {
        rub();
      } else if (typed != 0) {
        type(typed);
      }
      return true;
    }
    // Up and down move the cursor through the list.
    if (code == GLFW.GLFW_KEY_UP) {
      step(-1);
      return true;
    }
    if (code == GLFW.GLFW_KEY_DOWN) {
      step(1);
      return true;
    }
    if (typed == 'N') {
      add();
      return true;
    }
    if (typed == 'X') {
      remove();
      return true;
    }
    // Digits pick a row by the cap drawn beside it: '1' becomes press(0), the name, and '9'
    // becomes press(8), the on/off toggle; '0' falls through unconsumed.
    if (typed >= '1' && typed <= '9' && !STARS.isEmpty()) {
      armedAt = 0;
      press(typed - '1');
      return true;
    }
    return false;
  }

  private static void step(int direction) {
    // With fewer than two stars there is nowhere to move, so even a pending edit is kept.
    if (STARS.size() < 2) {
      return;
    }
    armedAt = 0;
    drop();
    // floorMod wraps both ways: with three stars, index 0 and direction -1 gives 2.
    selected = Math.floorMod(selected + direction, STARS.size());
  }

  private static void add() {
    // Same limit as load() and as the N cap's active flag in bar().
    if (STARS.size() >= HyperionStars.MAX_OWN) {
      refuse(HyperionText.get("ss22.hyperion.custom.err.full", HyperionStars.MAX_OWN));
      return;
    }
    armedAt = 0;
    drop();
    CustomStar star = new CustomStar();
    // Numbered one past the current count, so the third star added to two is "NEW STAR 3" before
    // clean() runs.
    star.name(CustomStar.clean("NEW STAR " + (STARS.size() + 1)));
    // New stars fan out 40 degrees apart from azimuth 70 at altitude 26; the second star (size 1)
    // sits at azimuth 110. The vector is (sin az cos el, sin el, -cos az cos el), which bearing()
    // turns back into AZ 110 EL 26.
    double azimuth = Math.toRadians(70 + STARS.size() * 40);
    double altitude = Math.toRadians(26);
    star.aim(new Vec3(Math.sin(azimuth) * Math.cos(altitude), Math.sin(altitude),
        -Math.cos(azimuth) * Math.cos(altitude)));
    STARS.add(star);
    // The new star becomes the selected one so its editor shows at once.
    selected = STARS.size() - 1;
    changed(HyperionText.get("ss22.hyperion.custom.placed"), false);
  }

  private static void remove() {
    if (STARS.isEmpty()) {
      return;
    }
    long now = Util.m_137550_();
    // The first press only arms the removal; a second press within three seconds removes the star.
    if (now - armedAt > 3000L) {
      armedAt = now;
      // The armed message uses refuse() so it shows in the warning colour without saving anything.
      refuse(HyperionText.get("ss22.hyperion.custom.armed", STARS.get(selected).name()));
      return;
    }
    armedAt = 0;
    drop();
    STARS.remove(selected);
    // Keeps the index in range: removing the last of three at index 2 leaves 1; emptying the list
    // leaves 0, which selected() reports as none.
    if (selected >= STARS.size()) {
      selected = Math.max(0, STARS.size() - 1);
    }
    changed(null, false);
  }

  private static void press(int row) {
    // Rows 0 to 8 follow the caps 1 to 9 drawn in the editor; any other row does nothing.
    switch (row) {
      case 0 -> edit("name");
      case 1 -> cycle(true);
      case 2 -> edit("suns");
      case 3 -> edit("radius");
      case 4 -> cycle(false);
      case 5 -> edit("hole");
      case 6 -> edit("distance");
      case 7 -> place();
      case 8 -> {
        CustomStar star = selected();
        if (star != null) {
          star.on(!star.on());
          changed(HyperionText.get(star.on() ? "ss22.hyperion.custom.on" : "ss22.hyperion.custom.off"), false);
        }
      }
      default -> {
      }
    }
  }

  /**
   * Moves the spectrum class or the nebula index up by one; changed() then runs normalise() on
   * every star before draw() indexes its tables with it.
   */
  private static void cycle(boolean spectrum) {
    CustomStar star = selected();
    if (star == null) {
      return;
    }
    if (spectrum) {
      star.clazz(star.clazz() + 1);
    } else {
      star.nebula(star.nebula() + 1);
    }
    changed(null, false);
  }

  /**
   * Opens an edit seeded with the stored value as text, without units; radius is rounded, so
   * committing an untouched radius of 12.6 stores 13.
   */
  private static void edit(String field) {
    CustomStar star = selected();
    if (star == null) {
      return;
    }
    editing = field;
    buffer = switch (field) {
      case "name" -> star.name();
      case "suns" -> number(star.suns());
      case "radius" -> String.valueOf(Math.round(star.radius()));
      case "hole" -> String.valueOf(star.hole());
      // The default branch serves "distance".
      default -> number(star.distance());
    };
    // The edit hint is a plain note, so refused is cleared to show it in GOOD.
    note = HyperionText.get("ss22.hyperion.custom.edit");
    noteAt = Util.m_137550_();
    refused = false;
  }

  /**
   * Also clears the note, so a pending refusal message disappears with the edit.
   */
  private static void drop() {
    editing = null;
    buffer = "";
    note = null;
  }

  private static void rub() {
    if (!buffer.isEmpty()) {
      buffer = buffer.substring(0, buffer.length() - 1);
    }
  }

  /**
   * Names go through CustomStar.clean() and numbers through digits(); only suns and distance
   * accept a decimal point.
   */
  private static void type(char character) {
    boolean fractional = "distance".equals(editing) || "suns".equals(editing);
    String next = "name".equals(editing) ? CustomStar.clean(buffer + character)
        : digits(buffer, character, fractional);
    // Length caps of 16 for names, 12 for suns and 7 for radius, hole and distance; a keystroke
    // that would pass the cap is dropped.
    int cap = "name".equals(editing) ? CustomStar.MAX_NAME : ("suns".equals(editing) ? 12 : 7);
    if (next.length() <= cap) {
      buffer = next;
    }
  }

  private static String digits(String current, char character, boolean fractional) {
    // A digit is always appended; a point only once and only for a fractional field; any other
    // character, including '-', leaves the text as it was.
    if (character >= '0' && character <= '9') {
      return current + character;
    }
    if (fractional && character == '.' && !current.contains(".")) {
      return current + character;
    }
    return current;
  }

  private static void commit(boolean tab) {
    CustomStar star = selected();
    if (star == null) {
      drop();
      return;
    }
    // Field and text are copied before anything is cleared, because the tab step calls edit(),
    // which overwrites both.
    String field = editing;
    String value = buffer;
    // A rejected name leaves the edit open with its buffer so it can be corrected.
    if ("name".equals(field)) {
      String problem = CustomStar.check(value);
      if (problem != null) {
        refuse(HyperionText.get(problem));
        return;
      }
      star.name(value);
    } else {
      // An empty buffer or a lone point cannot be parsed, so it gets the number error before
      // parseDouble runs.
      if (value.isEmpty() || ".".equals(value) || "-".equals(value)) {
        refuse(HyperionText.get("ss22.hyperion.custom.err.number"));
        return;
      }
      double number;
      try {
        number = Double.parseDouble(value);
      } catch (NumberFormatException e) {
        refuse(HyperionText.get("ss22.hyperion.custom.err.number"));
        return;
      }
      // Accepted ranges are suns 0 to 5000, radius 1 to 1000, hole 0 to 100 rounded to a whole
      // percent, and distance 0.01 to 1e6; a refusal returns before editing is cleared, so the
      // field stays open.
      if ("suns".equals(field)) {
        if (number < CustomStar.MIN_SUNS || number > CustomStar.MAX_SUNS) {
          refuse(HyperionText.get("ss22.hyperion.custom.err.range", number(CustomStar.MIN_SUNS), number(CustomStar.MAX_SUNS)));
          return;
        }
        star.suns((float) number);
      } else if ("radius".equals(field)) {
        if (number < CustomStar.MIN_RADIUS || number > CustomStar.MAX_RADIUS) {
          refuse(HyperionText.get("ss22.hyperion.custom.err.range", Math.round(CustomStar.MIN_RADIUS),
              Math.round(CustomStar.MAX_RADIUS)));
          return;
        }
        star.radius((float) number);
      } else if ("hole".equals(field)) {
        if (number < CustomStar.MIN_HOLE || number > CustomStar.MAX_HOLE) {
          refuse(HyperionText.get("ss22.hyperion.custom.err.range", CustomStar.MIN_HOLE, CustomStar.MAX_HOLE));
          return;
        }
        star.hole((int) Math.round(number));
      } else {
        if (number < CustomStar.MIN_DISTANCE || number > CustomStar.MAX_DISTANCE) {
          refuse(HyperionText.get("ss22.hyperion.custom.err.range", CustomStar.MIN_DISTANCE, 1000000L));
          return;
        }
        star.distance(number);
      }
    }
    // Editing is closed before changed() so the next frame draws the stored value instead of the
    // buffer.
    editing = null;
    buffer = "";
    changed(null, false);
    // Tab opens the next field in row order and wraps, so committing "hole" opens "distance" and
    // committing "distance" opens "name".
    if (tab) {
      String[] order = {"name", "suns", "radius", "hole", "distance"};
      int index = 0;
      while (index < order.length && !order[index].equals(field)) {
        index++;
      }
      edit(order[(index + 1) % order.length]);
    }
  }

  /** Aim the selected star down the client's look line (also bound to key 8). */
  public static boolean place() {
    // Needs both f_91074_ and a selected star; otherwise nothing changes and false is returned.
    Minecraft minecraft = Minecraft.m_91087_();
    CustomStar star = selected();
    if (minecraft.f_91074_ == null || star == null) {
      return false;
    }
    // CustomStar.aim() can reject the direction from m_20154_(); then the star is untouched and
    // the aim error is shown.
    if (!star.aim(minecraft.f_91074_.m_20154_())) {
      refuse(HyperionText.get("ss22.hyperion.custom.err.aim"));
      return false;
    }
    changed(HyperionText.get("ss22.hyperion.custom.placed"), false);
    return true;
  }

  /** Mouse button 3 re-aims the selected star while the plate is shown; false lets the host have it. */
  public static boolean click(int button) {
    // Same gate as key(), so the button is left to the host whenever the plate is hidden.
    if (button != GLFW.GLFW_MOUSE_BUTTON_4 || !MenuApi.capturesInput() || !active()) {
      return false;
    }
    place();
    return true;
  }

  /**
   * The order matters: stars are normalised before the sky, the file and the server see them. A
   * null message clears any old note.
   */
  private static void changed(String message, boolean warning) {
    for (CustomStar star : STARS) {
      star.normalise();
    }
    HyperionStars.setCustom(STARS);
    save();
    push();
    if (message != null) {
      note = message;
      noteAt = Util.m_137550_();
      refused = warning;
    } else {
      note = null;
    }
  }

  /**
   * Only sets a warning note; no star is changed, saved or sent.
   */
  private static void refuse(String message) {
    note = message;
    noteAt = Util.m_137550_();
    refused = true;
  }

  private static void push() {
    try {
      // Sends only when RimuNetClient reports the packet can go out; otherwise nothing is sent now
      // and the LoggingIn listener sends the list on the next login.
      if (RimuNetClient.canSend(CustomStarPayload.PACKET)) {
        RimuNetClient.sendToServer(CustomStarPayload.of(STARS));
      }
    } catch (Throwable e) {
      HyperionMod.LOG.warn("SS-22 Hyperion couldn't send the custom stars; the server keeps the last sheet.", e);
    }
  }

  /**
   * Keeps the cursor on the same star by id; if that id is gone or nothing was selected, the first
   * star is selected.
   */
  private static void syncFrom(CustomStarSyncPayload payload) {
    CustomStar current = selected();
    String keptId = current == null ? null : current.id();
    STARS.clear();
    STARS.addAll(payload.config().sheet());
    selected = 0;
    if (keptId != null) {
      for (int i = 0; i < STARS.size(); i++) {
        if (keptId.equals(STARS.get(i).id())) {
          selected = i;
          break;
        }
      }
    }
    HyperionStars.setCustom(STARS);
    // Saves so the file matches the server's sheet; it does not push, so the sheet is not sent
    // straight back.
    save();
  }

  private static Path file() {
    // One fixed file name in the Forge config directory.
    return FMLPaths.CONFIGDIR.get().resolve("ss22-hyperion-custom.json");
  }

  private static void load() {
    // Runs once; later calls keep the in-memory list even if the file changes.
    if (loaded) {
      return;
    }
    loaded = true;
    Path path = file();
    // A missing file leaves the list empty.
    if (!Files.isRegularFile(path)) {
      return;
    }
    try {
      JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
      JsonArray array;
      if (root.has("stars") && root.get("stars").isJsonArray()) {
        array = root.getAsJsonArray("stars");
      } else {
        // A file holding a single star object is read as a list of one.
        array = new JsonArray();
        if (root.has("name")) {
          array.add(root);
        }
      }
      for (JsonElement element : array) {
        // Reading stops at eight stars or at the first element that is not an object; anything
        // after it is ignored.
        if (STARS.size() >= HyperionStars.MAX_OWN || !element.isJsonObject()) {
          break;
        }
        STARS.add(read(element.getAsJsonObject()));
      }
    } catch (Throwable e) {
      // Stars added before the failing element stay in STARS.
      HyperionMod.LOG.warn("SS-22 Hyperion couldn't read " + path + "; the star list starts empty.", e);
    }
  }

  /**
   * Every key is optional; a missing one leaves the value a new CustomStar starts with.
   */
  private static CustomStar read(JsonObject object) {
    CustomStar star = new CustomStar();
    if (object.has("id")) {
      star.id(object.get("id").getAsString());
    }
    if (object.has("name")) {
      star.name(object.get("name").getAsString());
    }
    // Class is read before suns because a missing "suns" falls back to the class's entry in
    // CLASS_SUNS.
    if (object.has("class")) {
      star.clazz(object.get("class").getAsInt());
    }
    if (object.has("suns")) {
      star.suns(object.get("suns").getAsFloat());
    } else {
      star.suns(CustomStar.CLASS_SUNS[star.clazz()]);
    }
    if (object.has("radius")) {
      star.radius(object.get("radius").getAsFloat());
    }
    if (object.has("nebula")) {
      star.nebula(object.get("nebula").getAsInt());
    }
    if (object.has("hole")) {
      star.hole(object.get("hole").getAsInt());
    }
    if (object.has("distance")) {
      star.distance(object.get("distance").getAsDouble());
    }
    if (object.has("on")) {
      star.on(object.get("on").getAsBoolean());
    }
    // A direction is applied only when all three components are present.
    if (object.has("x") && object.has("y") && object.has("z")) {
      star.aim(new Vec3(object.get("x").getAsDouble(), object.get("y").getAsDouble(),
          object.get("z").getAsDouble()));
    }
    return star.normalise();
  }

  /**
   * Rewrites the whole file from STARS each time, so the file always mirrors the current list.
   */
  private static void save() {
    JsonArray array = new JsonArray();
    for (CustomStar star : STARS) {
      JsonObject object = new JsonObject();
      // What the star holds: zero while unplaced, so it loads unplaced again.
      Vec3 direction = star.placed() ? star.direction() : Vec3.f_82478_;
      object.addProperty("id", star.id());
      object.addProperty("name", star.name());
      object.addProperty("class", star.clazz());
      // Suns and radius are rounded to two decimals: 1.2345 becomes 123.45, rounds to 123, and is
      // written as 1.23.
      object.addProperty("suns", Math.round(star.suns() * 100f) / 100f);
      object.addProperty("radius", Math.round(star.radius() * 100f) / 100f);
      object.addProperty("nebula", star.nebula());
      object.addProperty("hole", star.hole());
      object.addProperty("distance", star.distance());
      object.addProperty("on", star.on());
      object.addProperty("x", (float) direction.f_82479_);
      object.addProperty("y", (float) direction.f_82480_);
      object.addProperty("z", (float) direction.f_82481_);
      array.add(object);
    }
    JsonObject root = new JsonObject();
    root.addProperty("version", 3);
    root.add("stars", array);
    try {
      // A write failure is logged and the in-memory list keeps going unchanged.
      Files.writeString(file(), root.toString(), StandardCharsets.UTF_8);
    } catch (Throwable e) {
      HyperionMod.LOG.warn("SS-22 Hyperion couldn't write its custom stars to disk.", e);
    }
  }

  /**
   * Linkage and runtime failures count as not active, so a missing or changed library hides the
   * plate instead of breaking draw() or key().
   */
  private static boolean active() {
    try {
      SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
      return set != null && ClientSkills.selected(set) == HyperionSkill.INSTANCE;
    } catch (LinkageError | RuntimeException e) {
      return false;
    }
  }

  private static void probe(String why) {
    // A reason is logged only when it differs from the last one, and at most thirteen times in
    // all, since probes runs 0 to 12 before the limit stops it.
    if (probes > 12 || why.equals(probed)) {
      return;
    }
    probed = why;
    probes++;
    HyperionMod.LOG.info("SS-22 custom-star plate: {}.", why);
  }

  /**
   * Builds the hidden-plate reason for probe(); any failure while gathering it becomes the
   * exception's class name.
   */
  private static String why() {
    try {
      SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
      SkillSet page = WhiteSpace.openSet();
      Skill selected = set == null ? null : ClientSkills.selected(set);
      return "hidden - set " + (set == null ? "absent" : set.id.toString())
          + ", page " + (page == null ? "none" : page.id.toString())
          + ", selected " + (selected == null ? "none" : selected.id());
    } catch (Throwable e) {
      return "hidden - " + e.getClass().getSimpleName();
    }
  }

  private static int listHeight() {
    // Matches what list() advances: three stars give 3 * 13 + 6 = 45.
    return STARS.isEmpty() ? EMPTY : STARS.size() * LROW + 6;
  }

  private static int height() {
    // An empty list gives 20 + 18 + 18 + 16 = 72; three stars give 20 + 18 + 45 + 16 = 99, plus 18
    // + 267 + 5, for 389.
    int height = HEAD + SECTION + listHeight() + FOOT;
    return STARS.isEmpty() ? height : height + SECTION + EDITOR + GAP;
  }

  private static void draw(GuiGraphics graphics, float partialTick) {
    // Cleared before either early return so a hidden frame leaves no captions for keys().
    CAPS.clear();
    if (!MenuApi.capturesInput()) {
      probe("menu not capturing input");
      return;
    }
    if (!active()) {
      probe(why());
      return;
    }
    Minecraft.m_91087_();
    int height = height();
    // The natural scale grows with the m_280182_ value over 860; fitScale takes the smaller of it
    // and the scales at which WIDTH and height() fit into m_280182_ and m_280206_ less 16, and the
    // result goes through Mth.m_14036_ with 0.4 and 1.0.
    float natural = Mth.m_14036_(graphics.m_280182_() / 860f, 0.5f, 0.75f) * 0.82f;
    float fitScale = Math.min(natural, Math.min((graphics.m_280182_() - 16f) / WIDTH,
        (float) (graphics.m_280206_() - 16) / height));
    float scale = Mth.m_14036_(fitScale, 0.4f, 1.0f);
    // Puts the scaled plate's right edge 8 units short of the m_280182_ value, but never left of
    // 10.
    float x = Math.max(10f, graphics.m_280182_() - WIDTH * scale - 8f);
    // Paired with the m_85849_ at the end of draw(); both early returns come before this, so
    // nothing is left pushed.
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(x, 8f, 0f);
    graphics.m_280168_().m_85841_(scale, scale, 1f);
    // The shadow is the same plate offset by 2 and 3 and drawn first, so the paper covers all but
    // its lower right edge.
    plate(graphics, 2, 3, WIDTH + 2, height + 3, SHADOW);
    plate(graphics, 0, 0, WIDTH, height, PAPER);
    graphics.m_280509_(0, 2, 3, height - 2, GOLD);
    HyperionType.left(graphics, HyperionText.get("ss22.hyperion.hud.name"), 11, 6, INK);
    String count = STARS.size() == 1
        ? HyperionText.get("ss22.hyperion.custom.count.one", 1)
        : HyperionText.get("ss22.hyperion.custom.count", STARS.size());
    HyperionType.left(graphics, count, WIDTH - 12 - HyperionType.width(graphics, count),
        6, STARS.isEmpty() ? MUTED : GOLD);
    graphics.m_280509_(LABEL_X, HEAD - 2, WIDTH - 12, HEAD - 1, RULE);

    // Each row helper draws at y and returns the y for the next one; the footer ignores y and is
    // placed from height().
    int y = HEAD;
    y = bar(graphics, y);
    if (STARS.isEmpty()) {
      HyperionType.left(graphics, HyperionText.get("ss22.hyperion.custom.empty"), LABEL_X, y + 4, MUTED);
      y += EMPTY;
    } else {
      y = list(graphics, y);
      y = section(graphics, y, "ss22.hyperion.custom.section.star");
      CustomStar star = selected();
      y = name(graphics, y, star);
      y = choice(graphics, y, "ss22.hyperion.custom.spectrum", 2, true, star);
      y = number(graphics, y, "ss22.hyperion.custom.size", 3, "suns", star);
      y = section(graphics, y, "ss22.hyperion.custom.section.impact");
      y = number(graphics, y, "ss22.hyperion.custom.radius", 4, "radius", star);
      y = choice(graphics, y, "ss22.hyperion.custom.nebula", 5, false, star);
      y = number(graphics, y, "ss22.hyperion.custom.hole", 6, "hole", star);
      y = section(graphics, y, "ss22.hyperion.custom.section.sky");
      y = number(graphics, y, "ss22.hyperion.custom.distance", 7, "distance", star);
      y = bearing(graphics, y, star);
      toggle(graphics, y, 9, star);
    }
    // Captions go last so they sit on top of every cap plate.
    footer(graphics, height);
    keys(graphics);
    graphics.m_280168_().m_85849_();
  }

  /** Draws the captions of the key caps queued while the plate was drawn. */
  private static void keys(GuiGraphics graphics) {
    if (CAPS.isEmpty()) {
      return;
    }
    for (Cap cap : CAPS) {
      HyperionType.centre(graphics, cap.key(), cap.x() + cap.w() / 2f, cap.y() + 2, cap.argb());
    }
    CAPS.clear();
  }

  /** The list header with the keys for adding and dropping a star. */
  private static int bar(GuiGraphics graphics, int y) {
    // Caps are laid out right to left: X ends at CAP_RIGHT, the drop label sits 4 to its left, the
    // N cap 8 left of that, and the add label 4 left of N.
    plate(graphics, 8, y, WIDTH - 8, y + 13, PAPER_DIM);
    graphics.m_280509_(8, y + 1, 10, y + 12, GOLD);
    HyperionType.left(graphics, HyperionText.get("ss22.hyperion.custom.section.list"), LABEL_X, y + 3, INK);
    String drop = HyperionText.get("ss22.hyperion.custom.drop");
    int xClose = CAP_RIGHT - Math.max(12, Math.round(HyperionType.width(graphics, "X")) + 6);
    // X is active only when there is a star to remove, N only while there are fewer than eight.
    capAt(graphics, xClose, y + 2, "X", !STARS.isEmpty());
    int xDrop = xClose - 4 - Math.round(HyperionType.width(graphics, drop));
    HyperionType.left(graphics, drop, xDrop, y + 3, STARS.isEmpty() ? MUTED : INK);
    String add = HyperionText.get("ss22.hyperion.custom.new");
    int xAdd = xDrop - 8 - Math.max(12, Math.round(HyperionType.width(graphics, "N")) + 6);
    capAt(graphics, xAdd, y + 2, "N", STARS.size() < HyperionStars.MAX_OWN);
    HyperionType.left(graphics, add, xAdd - 4 - HyperionType.width(graphics, add), y + 3, INK);
    return y + SECTION;
  }

  /** One row per star: a filled square when on, a hollow one when off; the selected row is shaded. */
  private static int list(GuiGraphics graphics, int y) {
    for (int i = 0; i < STARS.size(); i++) {
      CustomStar star = STARS.get(i);
      boolean cursor = i == selected;
      if (cursor) {
        // The selected row is shaded with a gold bar on its left edge.
        graphics.m_280509_(8, y - 1, WIDTH - 8, y + LROW - 2, PAPER_DIM);
        graphics.m_280509_(8, y - 1, 10, y + LROW - 2, GOLD);
      }
      if (star.on()) {
        // An enabled star gets a filled 4 by 4 square; a disabled one gets the same square drawn
        // as four one-unit edges.
        graphics.m_280509_(LABEL_X, y + 4, LABEL_X + 4, y + 8, cursor ? GOLD : INK);
      } else {
        graphics.m_280509_(LABEL_X, y + 4, LABEL_X + 4, y + 5, RULE);
        graphics.m_280509_(LABEL_X, y + 7, LABEL_X + 4, y + 8, RULE);
        graphics.m_280509_(LABEL_X, y + 4, LABEL_X + 1, y + 8, RULE);
        graphics.m_280509_(LABEL_X + 3, y + 4, LABEL_X + 4, y + 8, RULE);
      }
      String name = star.name();
      HyperionType.left(graphics, name, LABEL_X + 10, y + 3, cursor ? INK : MUTED);
      HyperionType.left(graphics, CustomStar.CLASS_LETTER[star.clazz()], WIDTH - 26, y + 3, cursor ? GOLD : MUTED);
      // The strip starts at 12 + 10 + 198 = 220 and covers four units, ending where the class
      // letter begins at WIDTH - 26 = 224.
      int room = 198;
      // A name wider than its room is cut by a strip in the row's background colour.
      if (HyperionType.width(graphics, name) > room) {
        graphics.m_280509_(LABEL_X + 10 + room, y + 2, LABEL_X + 10 + room + 4, y + 11, cursor ? PAPER_DIM : PAPER);
      }
      y += LROW;
    }
    return y + 6;
  }

  private static int section(GuiGraphics graphics, int y, String key) {
    plate(graphics, 8, y, WIDTH - 8, y + 13, PAPER_DIM);
    graphics.m_280509_(8, y + 1, 10, y + 12, GOLD);
    HyperionType.left(graphics, HyperionText.get(key), LABEL_X, y + 3, INK);
    return y + SECTION;
  }

  private static int name(GuiGraphics graphics, int y, CustomStar star) {
    label(graphics, y, "ss22.hyperion.custom.name");
    // The local shadows the static field, which is read as CustomStarPanel.editing.
    boolean editing = "name".equals(CustomStarPanel.editing);
    field(graphics, y, editing);
    String text = editing ? buffer : star.name();
    HyperionType.left(graphics, text, FIELD_X0 + 4, y + 2, INK);
    if (editing) {
      // The caret follows the typed text and blinks through caret().
      caret(graphics, FIELD_X0 + 5 + Math.round(HyperionType.width(graphics, text)), y);
    }
    cap(graphics, y, "1", true);
    return y + ROW;
  }

  private static int number(GuiGraphics graphics, int y, String key, int capIndex, String field,
      CustomStar star) {
    label(graphics, y, key);
    boolean editing = field.equals(CustomStarPanel.editing);
    field(graphics, y, editing);
    // When not editing, values carry units: distance 4.2 shows "4.20 LY", hole 35 shows "35%".
    String value = editing ? buffer : switch (field) {
      case "suns" -> number(star.suns()) + " " + HyperionText.get("ss22.hyperion.custom.unit.suns");
      case "radius" -> String.valueOf(Math.round(star.radius()));
      case "hole" -> star.hole() + "%";
      default -> number(star.distance()) + " LY";
    };
    HyperionType.left(graphics, value, FIELD_X0 + 4, y + 2, INK);
    if (editing) {
      caret(graphics, FIELD_X0 + 5 + Math.round(HyperionType.width(graphics, buffer)), y);
    }
    cap(graphics, y, String.valueOf(capIndex), true);
    return y + ROW;
  }

  /** A cycling choice: the current value shrunk to fit above, all five options below with the current one in gold. */
  private static int choice(GuiGraphics graphics, int y, String key, int capIndex, boolean spectrum,
      CustomStar star) {
    label(graphics, y, key);
    int chosen = spectrum ? star.clazz() : star.nebula();
    String header = spectrum
        ? CustomStar.CLASS_LETTER[chosen] + " \u00b7 " + star.typeText()
        : HyperionText.get(HyperionText.CUSTOM_NEBULA_NAME[chosen]);
    // The header is shrunk to at most 104 units wide: a 130-unit header is drawn at 0.8.
    float scale = Math.min(1f, 104f / Math.max(1f, HyperionType.width(graphics, header)));
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(FIELD_X0 + 4, y + 2, 0f);
    graphics.m_280168_().m_85841_(scale, scale, 1f);
    HyperionType.left(graphics, header, 0, 0, INK);
    graphics.m_280168_().m_85849_();
    cap(graphics, y, String.valueOf(capIndex), true);
    String[] cells = new String[5];
    for (int i = 0; i < 5; i++) {
      cells[i] = spectrum ? CustomStar.CLASS_LETTER[i]
          : HyperionText.get(HyperionText.CUSTOM_NEBULA_SHORT[i]);
    }
    spread(graphics, FIELD_X0 + 4, FIELD_X1 - 2, y + 15, cells, chosen);
    return y + CHOICE;
  }

  private static int bearing(GuiGraphics graphics, int y, CustomStar star) {
    label(graphics, y, "ss22.hyperion.custom.position");
    Minecraft minecraft = Minecraft.m_91087_();
    // With f_91074_ null the look defaults to (0, 1, 0), which counts as aimable.
    Vec3 look = minecraft.f_91074_ == null ? new Vec3(0, 1, 0) : minecraft.f_91074_.m_20154_();
    boolean aimable = look.f_82480_ > 0.02;
    HyperionType.left(graphics, HyperionText.get(aimable ? "ss22.hyperion.custom.ready"
        : "ss22.hyperion.custom.aim"), FIELD_X0 + 4, y + 2, aimable ? GOOD : MUTED);
    cap(graphics, y, "8", true);
    if (star.placed()) {
      Vec3 d = star.direction();
      // Inverts the vector built in add(): atan2(x, -z) recovers the azimuth, shifted into 0 to
      // 360, and asin of the y component, passed through Mth.m_14008_ with -1 and 1, gives the
      // elevation.
      double azimuth = (Math.toDegrees(Math.atan2(d.f_82479_, -d.f_82481_)) + 360) % 360;
      double altitude = Math.toDegrees(Math.asin(Mth.m_14008_(d.f_82480_, -1.0, 1.0)));
      graphics.m_280168_().m_85836_();
      graphics.m_280168_().m_252880_(FIELD_X0 + 4, y + 15f, 0f);
      graphics.m_280168_().m_85841_(0.72f, 0.72f, 1f);
      HyperionType.left(graphics, String.format(Locale.ROOT, "AZ %.0f  EL %.0f",
          azimuth, altitude), 0, 0, MUTED);
      graphics.m_280168_().m_85849_();
    }
    return y + CHOICE;
  }

  private static void toggle(GuiGraphics graphics, int y, int capIndex, CustomStar star) {
    label(graphics, y, "ss22.hyperion.custom.enabled");
    // A 26-unit switch ends at FIELD_X1; the 8-unit knob sits at its right end (203) when on and
    // its left end (187) when off, and the state word is right-aligned 6 units before it.
    int x0 = FIELD_X1 - 26;
    cap(graphics, y, String.valueOf(capIndex), true);
    plate(graphics, x0, y + 1, x0 + 26, y + 11, star.on() ? GOLD : RULE);
    int knob = star.on() ? x0 + 26 - 9 : x0 + 1;
    plate(graphics, knob, y + 2, knob + 8, y + 10, 0xFFFFFFFF);
    String state = HyperionText.get(star.on() ? "ss22.hyperion.custom.on" : "ss22.hyperion.custom.off");
    HyperionType.left(graphics, state, x0 - 6 - HyperionType.width(graphics, state), y + 2,
        star.on() ? GOLD : MUTED);
  }

  private static void footer(GuiGraphics graphics, int height) {
    // The footer is placed from the plate height, so it stays at the bottom whatever the rows
    // above returned.
    int y = height - FOOT + 3;
    graphics.m_280509_(LABEL_X, y - 3, WIDTH - 12, y - 2, RULE);
    // A note shows only while younger than NOTE_MILLIS; after that the help text returns in MUTED.
    boolean shown = note != null && Util.m_137550_() - noteAt < NOTE_MILLIS;
    String text = shown ? note : HyperionText.get("ss22.hyperion.custom.help");
    // Long text is shrunk to fit WIDTH less both margins, 226 units; shorter text keeps scale 1.
    float scale = Math.min(1f, (WIDTH - LABEL_X * 2) / Math.max(1f, HyperionType.width(graphics, text)));
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(LABEL_X, y, 0f);
    graphics.m_280168_().m_85841_(scale, scale, 1f);
    HyperionType.left(graphics, text, 0, 0, shown ? (refused ? WARN : GOOD) : MUTED);
    graphics.m_280168_().m_85849_();
  }

  private static void label(GuiGraphics graphics, int y, String key) {
    HyperionType.left(graphics, HyperionText.get(key), LABEL_X, y + 2, INK);
  }

  private static void field(GuiGraphics graphics, int y, boolean active) {
    // The field being edited is white with a gold border; the others are soft paper with only a
    // bottom rule.
    plate(graphics, FIELD_X0, y, FIELD_X1, y + 13, active ? 0xFFFFFFFF : PAPER_SOFT);
    if (active) {
      graphics.m_280509_(FIELD_X0, y, FIELD_X1, y + 1, GOLD);
      graphics.m_280509_(FIELD_X0, y + 12, FIELD_X1, y + 13, GOLD);
      graphics.m_280509_(FIELD_X0, y, FIELD_X0 + 1, y + 13, GOLD);
      graphics.m_280509_(FIELD_X1 - 1, y, FIELD_X1, y + 13, GOLD);
    } else {
      graphics.m_280509_(FIELD_X0, y + 12, FIELD_X1, y + 13, RULE);
    }
  }

  private static void caret(GuiGraphics graphics, int x, int y) {
    // Drawn only while Util.m_137550_() / 500 is even, so the caret blinks in steps of 500.
    if (Util.m_137550_() / 500L % 2 == 0) {
      graphics.m_280509_(x, y + 3, x + 1, y + 11, INK);
    }
  }

  /** Lays the cells out in one scaled row, the selected one in gold. */
  private static void spread(GuiGraphics graphics, int left, int right, int y, String[] cells, int chosen) {
    float gap = 6f;
    // Each cell adds its width plus the gap, and the trailing gap is subtracted once when the fit
    // ratio is formed; the ratio goes through Mth.m_14036_ with 0.5 and 0.72.
    float totalWidth = 0;
    for (String cell : cells) {
      totalWidth += HyperionType.width(graphics, cell) + gap;
    }
    float scale = Mth.m_14036_((right - left) / Math.max(1f, totalWidth - gap), 0.5f, 0.72f);
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(left, y, 0f);
    graphics.m_280168_().m_85841_(scale, scale, 1f);
    float cursor = 0;
    for (int i = 0; i < cells.length; i++) {
      HyperionType.left(graphics, cells[i], Math.round(cursor), 0, i == chosen ? GOLD : MUTED);
      // The cursor advances in unscaled units because the pose is already scaled.
      cursor += HyperionType.width(graphics, cells[i]) + gap;
    }
    graphics.m_280168_().m_85849_();
  }

  private static void cap(GuiGraphics graphics, int y, String key, boolean active) {
    // Width is the caption width plus 6 but at least 12; capAt() repeats the same formula, so
    // bar() can place caps from it.
    int w = Math.max(12, Math.round(HyperionType.width(graphics, key)) + 6);
    // Right-aligned at CAP_RIGHT so the caps of all rows end on one edge.
    capAt(graphics, CAP_RIGHT - w, y, key, active);
  }

  private static void capAt(GuiGraphics graphics, int x, int y, String key, boolean active) {
    int w = Math.max(12, Math.round(HyperionType.width(graphics, key)) + 6);
    // A one-unit outline in GOLD or RULE around a white face; the caption is only queued here and
    // drawn later by keys().
    plate(graphics, x, y - 1, x + w, y + 11, active ? GOLD : RULE);
    plate(graphics, x + 1, y, x + w - 1, y + 10, 0xFFFFFFFF);
    CAPS.add(new Cap(x, y, w, key, active ? INK : MUTED));
  }

  private static void plate(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
    // Three fills leave the four corner pixels unpainted, giving the plate clipped corners.
    graphics.m_280509_(x0 + 1, y0, x1 - 1, y1, color);
    graphics.m_280509_(x0, y0 + 1, x0 + 1, y1 - 1, color);
    graphics.m_280509_(x1 - 1, y0 + 1, x1, y1 - 1, color);
  }

  private static String number(double value) {
    // Values within 0.005 of a whole number show as integers; otherwise two decimals below 10 and
    // one above: 3.999 shows "4", 2.5 shows "2.50", 12.34 shows "12.3".
    if (Math.abs(value - Math.rint(value)) < 0.005) {
      return String.valueOf((long) Math.rint(value));
    }
    return String.format(Locale.ROOT, value < 10 ? "%.2f" : "%.1f", value);
  }

  private static char typed(int keyCode) {
    // GLFW codes for letters and digits equal their ASCII characters.
    if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
      return (char) keyCode;
    }
    if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
      return (char) keyCode;
    }
    if (keyCode == GLFW.GLFW_KEY_0) {
      return '0';
    }
    if (keyCode == GLFW.GLFW_KEY_SPACE) {
      return ' ';
    }
    if (keyCode == GLFW.GLFW_KEY_MINUS) {
      return '-';
    }
    if (keyCode == GLFW.GLFW_KEY_PERIOD) {
      return '.';
    }
    // 0 means no character; key() and type() both test for it.
    return 0;
  }

  private static int control(int keyCode) {
    // Escape, enter, tab, backspace, down and up keep their GLFW codes.
    return switch (keyCode) {
      case GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB,
          GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_UP -> keyCode;
      default -> -1;
    };
  }

  /**
   * One queued caption: the cap's left edge, top, width, text and colour.
   */
  private record Cap(int x, int y, int w, String key, int argb) {
  }
}
