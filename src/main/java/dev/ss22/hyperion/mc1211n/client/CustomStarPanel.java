/*
 * Keeps an editable list of up to eight custom stars and draws a paper-style settings plate for it
 * over the skill menu. The plate is driven by the keyboard while the menu captures input and the
 * Hyperion skill is selected. install() loads the list once from a JSON file in the config
 * directory, registers the draw, key and click hooks, listens for server sync packets and for login.
 * Every edit goes through changed(), which normalises each star, republishes the list to
 * HyperionStars, rewrites the file and sends the list to the server. A server sync replaces the
 * list and keeps the selection by star id. All state is static and shared between the input
 * handlers and the draw pass.
 */
package dev.ss22.hyperion.mc1211n.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cyou.rimuru.rimulib.mc1211.client.api.MenuApi;
import cyou.rimuru.rimulib.mc1211.client.api.UiApi;
import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1211.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import dev.ss22.hyperion.mc1211n.CustomStar;
import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.HyperionText;
import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;
import dev.ss22.hyperion.mc1211n.net.CustomStarSyncPayload;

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
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class CustomStarPanel {

    /**
     * Plate width in unscaled GUI units; draw() scales the whole plate so that this width and
     * height() fit on the screen.
     */
    private static final int WIDTH = 250;

    /**
     * Vertical layout sizes: ROW is a plain field row, CHOICE a row with an option strip or second
     * line below it, SECTION a heading with its spacing, LROW one list entry and the height of
     * fields and headings, EDITOR the reserved editor block and EMPTY the empty-list message;
     * height() sums them.
     */
    private static final int ROW = 21;
    private static final int CHOICE = 29;
    private static final int SECTION = 18;
    private static final int HEAD = 20;
    private static final int FOOT = 16;
    private static final int LROW = 13;
    private static final int EDITOR = 267;
    private static final int GAP = 5;
    private static final int EMPTY = 18;

    /**
     * Horizontal anchors: labels start at LABEL_X, value fields span FIELD_X0 to FIELD_X1, and key
     * caps are right-aligned so their right edge sits at CAP_RIGHT.
     */
    private static final int LABEL_X = 12;
    private static final int FIELD_X0 = 100;
    private static final int FIELD_X1 = 212;
    private static final int CAP_RIGHT = 228;

    /**
     * ARGB colours passed to GuiGraphics.fill; SHADOW's alpha byte is below full, so it darkens
     * what lies under the plate rather than covering it.
     */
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
     * How long a status note stays in the footer before footer() falls back to the help text.
     */
    private static final long NOTE_MILLIS = 6_000L;

    /**
     * A key cap recorded while drawing so keys() can draw its letter after all the plates; argb is
     * the letter colour.
     */
    private record Cap(int x, int y, int w, String key, int argb) {}

    /**
     * Filled by capAt() during one draw pass and emptied by keys() at its end; draw() also clears
     * it first, so caps from a frame that returned early never carry over.
     */
    private static final List<Cap> caps = new ArrayList<>();

    /**
     * The live star list, kept to eight entries by add() and load(); the field is final and is
     * only changed in place with add, remove, clear and addAll.
     */
    private static final List<CustomStar> stars = new ArrayList<>();
    /**
     * Index of the star shown in the editor; it is out of range only when the list is empty, which
     * selected() turns into null.
     */
    private static int selected;
    /**
     * Guards so that the bodies of install() and load() run at most once.
     */
    private static boolean installed;
    private static boolean loaded;

    /**
     * Name of the open field ("name", "suns", "radius", "hole" or "distance"), or null when none
     * is open; buffer holds the typed text until commit() parses it.
     */
    private static String editing;
    private static String buffer = "";
    /**
     * Footer status message, when it was set, and whether it is shown in the warning colour.
     */
    private static String note;
    private static long noteAt;
    private static boolean refused;

    /**
     * armedAt is the time X was first pressed for a removal, or zero when not armed; step, add and
     * numbered presses reset it. probed and probes throttle the log written by probe().
     */
    private static long armedAt;
    private static String probed;
    private static int probes;

    private CustomStarPanel() {
    }

    /**
     * The flag is set before the try, so a failure part-way is not retried; any exception is
     * logged and swallowed, and hooks registered before it stay in place.
     */
    public static void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // The list is loaded before the hooks go up, so the first draw and the first push
            // already see the saved stars.
            load();
            UiApi.onMenuDraw(CustomStarPanel::draw);
            MenuApi.onKey(CustomStarPanel::key);
            // The handler defers syncFrom to the client's executor, so the list is replaced on the
            // same thread that draws and edits it.
            RimuNetClient.receive(CustomStarSyncPayload.PACKET,
                    (payload, context) -> context.client().execute(() -> syncFrom(payload)));
            // On every login the current list is sent, so a fresh connection receives the locally
            // saved stars.
            NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> push());
            // A mouse press that click() uses re-aims the star and is kept from the game.
            NeoForge.EVENT_BUS.addListener((InputEvent.MouseButton.Pre event) -> {
                if (event.getAction() == GLFW.GLFW_PRESS && click(event.getButton())) {
                    event.setCanceled(true);
                }
            });
            // Publishes the loaded list before any edit happens.
            HyperionStars.setCustom(stars);
            announce();
        } catch (Throwable problem) {
            HyperionMod.LOG.warn(
                    "SS-22 Hyperion couldn't put up its custom-star plate; the five named stars are untouched.", problem);
        }
    }

    /**
     * Only writes to the log: it reports the skill set, our skill's position in it and the
     * selected skill, so a missing set appears in the log instead of as a silently absent plate.
     */
    private static void announce() {
        SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
        if (set == null) {
            HyperionMod.LOG.warn("SS-22 custom-star plate: our skill has no set yet; the plate waits for one.");
            return;
        }
        Skill skill = ClientSkills.selected(set);
        HyperionMod.LOG.info("SS-22 custom-star plate armed (set {}; {} skills; ours at {}; selected {}).",
                set.id, set.skills.size(), set.skills.indexOf(HyperionSkill.INSTANCE),
                skill == null ? "none" : skill.id());
    }

    /**
     * Public accessor for the star shown in the editor; null when the list is empty.
     */
    public static CustomStar config() {
        return selected();
    }

    private static CustomStar selected() {
        return selected >= 0 && selected < stars.size() ? stars.get(selected) : null;
    }

    /**
     * Returns true when the key was consumed. While a field is open every key is swallowed, so N
     * and X type letters into a name instead of acting. Otherwise Up and Down move the selection,
     * N adds, X removes (pressed twice to confirm) and 1 to 9 trigger the matching editor row
     * through press() with slot = digit minus one. For example, '3' gives slot 2, which opens the
     * suns field.
     */
    private static boolean key(int keyCode) {
        if (!MenuApi.capturesInput() || !active()) {
            return false;
        }
        // control() passes through only the six command keys (else -1), and typed() maps letters,
        // digits, space, minus and period (else 0), so the two tests below never match the same
        // key.
        int control = control(keyCode);
        char typed = typed(keyCode);

        if (editing != null) {
            if (control == GLFW.GLFW_KEY_ESCAPE) {
                drop();
            } else if (control == GLFW.GLFW_KEY_ENTER) {
                commit(false);
            } else if (control == GLFW.GLFW_KEY_TAB) {
                commit(true);
            } else if (control == GLFW.GLFW_KEY_BACKSPACE) {
                rub();
            } else if (typed != 0) {
                type(typed);
            }
            return true;
        }
        if (control == GLFW.GLFW_KEY_UP) {
            step(-1);
            return true;
        }
        if (control == GLFW.GLFW_KEY_DOWN) {
            step(1);
            return true;
        }
        // Letters arrive as the uppercase GLFW key code, so 'N' and 'X' match whether or not shift
        // is held.
        if (typed == 'N') {
            add();
            return true;
        }
        if (typed == 'X') {
            remove();
            return true;
        }
        // A digit needs a star to act on; any digit press disarms a pending removal.
        if (typed >= '1' && typed <= '9' && !stars.isEmpty()) {
            armedAt = 0L;
            press(typed - '1');
            return true;
        }
        return false;
    }

    /**
     * Wraps around: with three stars, Up from index 0 gives floorMod(-1, 3) = 2. Moving discards
     * any open field without saving it, and with fewer than two stars there is nowhere to move.
     */
    private static void step(int delta) {
        if (stars.size() < 2) {
            return;
        }
        armedAt = 0L;
        drop();
        selected = Math.floorMod(selected + delta, stars.size());
    }

    /**
     * New stars get a numbered name and a default aim lifted 26 degrees, spread 40 degrees apart
     * in azimuth from 70; the vector (sin a·cos l, sin l, −cos a·cos l) has unit length and its
     * atan2(x, −z) in bearing() gives back a.
     */
    private static void add() {
        if (stars.size() >= HyperionStars.MAX_OWN) {
            refuse(HyperionText.get("ss22.hyperion.custom.err.full", HyperionStars.MAX_OWN));
            return;
        }
        armedAt = 0L;
        drop();
        CustomStar star = new CustomStar();
        star.name(CustomStar.clean("NEW STAR " + (stars.size() + 1)));
        // With one existing star, angle = 70 + 1·40 = 110 degrees, so the second star sits at
        // azimuth 110.
        double angle = Math.toRadians(70.0 + stars.size() * 40.0);
        double lift = Math.toRadians(26.0);
        star.aim(new Vec3(Math.sin(angle) * Math.cos(lift), Math.sin(lift), -Math.cos(angle) * Math.cos(lift)));
        stars.add(star);
        selected = stars.size() - 1;
        changed(HyperionText.get("ss22.hyperion.custom.placed"), false);
    }

    /**
     * Deletes the selected star; after the last entry is removed the selection moves to the new
     * last entry, or to 0 when the list is empty.
     */
    private static void remove() {
        if (stars.isEmpty()) {
            return;
        }
        // The first press only arms the removal; a second press within three seconds confirms it.
        long now = Util.getMillis();
        // With armedAt at 0, any clock reading past three seconds counts as unarmed, so this
        // branch arms; a second X within three seconds falls through and deletes, and a later one
        // simply re-arms.
        if (now - armedAt > 3_000L) {
            armedAt = now;
            refuse(HyperionText.get("ss22.hyperion.custom.armed", stars.get(selected).name()));
            return;
        }
        armedAt = 0L;
        drop();
        stars.remove(selected);
        if (selected >= stars.size()) {
            selected = Math.max(0, stars.size() - 1);
        }
        changed(null, false);
    }

    /**
     * Maps a zero-based digit slot to an editor row: text rows open a field, slots 1 and 4 step
     * the spectrum class and nebula, 7 aims the star along the view and 8 flips it on or off.
     * These slots match the caps "1" to "9" that draw() labels.
     */
    private static void press(int slot) {
        switch (slot) {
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
                    changed(HyperionText.get(star.on()
                            ? "ss22.hyperion.custom.on" : "ss22.hyperion.custom.off"), false);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Only increments the index; changed() then runs normalise() on every star before the list is
     * published or drawn.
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
     * Opens a field and seeds the buffer with the current value in the form the user types: suns
     * and distance through number(), radius rounded to a whole number, hole as an integer. Any
     * earlier unsaved buffer is overwritten.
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
            default -> number(star.distance());
        };
        note = HyperionText.get("ss22.hyperion.custom.edit");
        noteAt = Util.getMillis();
        refused = false;
    }

    /**
     * Closes the field and discards the typed text; the star keeps its stored value.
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
     * Names pass through CustomStar.clean and may be up to 16 characters. Numeric fields accept
     * only digits, plus one decimal point for suns and distance, with a cap of 12 characters for
     * suns and 7 otherwise. A character that would exceed the cap is ignored, e.g. an eighth digit
     * after 1234567 in distance.
     */
    private static void type(char c) {
        boolean fraction = "distance".equals(editing) || "suns".equals(editing);
        String next = "name".equals(editing)
                ? CustomStar.clean(buffer + c) : digits(buffer, c, fraction);
        int cap = "name".equals(editing) ? CustomStar.MAX_NAME
                : "suns".equals(editing) ? 12 : 7;
        if (next.length() <= cap) {
            buffer = next;
        }
    }

    /**
     * Returns the buffer unchanged for any rejected character, so type() sees no growth; a minus
     * is never accepted here.
     */
    private static String digits(String buffer, char c, boolean fraction) {
        if (c >= '0' && c <= '9') {
            return buffer + c;
        }
        if (fraction && c == '.' && !buffer.contains(".")) {
            return buffer + c;
        }
        return buffer;
    }

    /**
     * Validates and stores the open field, then with tab (the Tab key) opens the next field in the
     * order name, suns, radius, hole, distance and back to name. On a refusal it returns early
     * with the field still open and the buffer intact, so the user can correct it.
     */
    private static void commit(boolean tab) {
        CustomStar star = selected();
        if (star == null) {
            drop();
            return;
        }
        String field = editing;
        String value = buffer;
        if ("name".equals(field)) {
            String problem = CustomStar.check(value);
            if (problem != null) {
                refuse(HyperionText.get(problem));
                return;
            }
            star.name(value);
        } else {
            // Catches the strings parseDouble would reject before trying it; the catch below
            // covers anything else.
            if (value.isEmpty() || ".".equals(value) || "-".equals(value)) {
                refuse(HyperionText.get("ss22.hyperion.custom.err.number"));
                return;
            }
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException unparsed) {
                refuse(HyperionText.get("ss22.hyperion.custom.err.number"));
                return;
            }
            // Accepted ranges are suns 0 to 5000, radius 1 to 1000, hole 0 to 100 and distance
            // 0.01 to 1,000,000; the refusal message is filled with the bounds.
            if ("suns".equals(field)) {
                if (number < CustomStar.MIN_SUNS || number > CustomStar.MAX_SUNS) {
                    refuse(HyperionText.get("ss22.hyperion.custom.err.range",
                            number(CustomStar.MIN_SUNS), number(CustomStar.MAX_SUNS)));
                    return;
                }
                star.suns((float) number);
            } else if ("radius".equals(field)) {
                if (number < CustomStar.MIN_RADIUS || number > CustomStar.MAX_RADIUS) {
                    refuse(HyperionText.get("ss22.hyperion.custom.err.range",
                            Math.round(CustomStar.MIN_RADIUS), Math.round(CustomStar.MAX_RADIUS)));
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
                    refuse(HyperionText.get("ss22.hyperion.custom.err.range",
                            CustomStar.MIN_DISTANCE, 1_000_000L));
                    return;
                }
                star.distance(number);
            }
        }
        // The field is closed before changed(), and the local field still holds the old name, so
        // the Tab order below can still be chosen.
        editing = null;
        buffer = "";
        changed(null, false);
        if (tab) {
            String next = switch (field) {
                case "name" -> "suns";
                case "suns" -> "radius";
                case "radius" -> "hole";
                case "hole" -> "distance";
                default -> "name";
            };
            edit(next);
        }
    }

    /**
     * Aims the selected star along the player's current look vector; returns true only when a
     * player exists, a star is selected and aim() accepts the vector, otherwise the aim warning is
     * shown.
     */
    public static boolean place() {
        Minecraft minecraft = Minecraft.getInstance();
        CustomStar star = selected();
        if (minecraft.player == null || star == null) {
            return false;
        }
        if (!star.aim(minecraft.player.getLookAngle())) {
            refuse(HyperionText.get("ss22.hyperion.custom.err.aim"));
            return false;
        }
        changed(HyperionText.get("ss22.hyperion.custom.placed"), false);
        return true;
    }

    /**
     * Mouse button 4 aims the selected star while the plate is active; the return value tells the
     * caller whether the click was used.
     */
    public static boolean click(int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_4 && MenuApi.capturesInput() && active()) {
            place();
            return true;
        }
        return false;
    }

    /**
     * The single path every edit takes: normalise all stars, republish the list, write the file
     * and send it to the server, then set the footer note or clear it. Passing null also clears
     * any earlier refusal.
     */
    private static void changed(String message, boolean warning) {
        for (CustomStar star : stars) {
            star.normalise();
        }
        HyperionStars.setCustom(stars);
        save();
        push();
        if (message != null) {
            note = message;
            noteAt = Util.getMillis();
            refused = warning;
        } else {
            note = null;
        }
    }

    /**
     * Shows a warning note without changing, saving or sending any star.
     */
    private static void refuse(String message) {
        note = message;
        noteAt = Util.getMillis();
        refused = true;
    }

    /**
     * Sends only when the payload channel can be used; failures are logged rather than thrown, so
     * an edit is still saved locally.
     */
    private static void push() {
        try {
            if (RimuNetClient.canSend(CustomStarPayload.PACKET)) {
                RimuNetClient.sendToServer(CustomStarPayload.of(stars));
            }
        } catch (Throwable problem) {
            HyperionMod.LOG.warn(
                    "SS-22 Hyperion couldn't send the custom stars; the server keeps the last sheet.", problem);
        }
    }

    /**
     * Replaces the local list with the server's sheet and keeps the same star selected by matching
     * ids; if that id is gone, or nothing was selected, the first entry is selected. The result is
     * saved to disk but not pushed back, so a sync is not echoed to the server.
     */
    private static void syncFrom(CustomStarSyncPayload payload) {
        CustomStar before = selected();
        String id = before == null ? null : before.id();
        stars.clear();
        stars.addAll(payload.config().sheet());
        selected = 0;
        if (id != null) {
            for (int i = 0; i < stars.size(); i++) {
                if (id.equals(stars.get(i).id())) {
                    selected = i;
                    break;
                }
            }
        }
        HyperionStars.setCustom(stars);
        save();
    }

    /**
     * A single JSON file in the loader's config directory holds the list.
     */
    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("ss22-hyperion-custom.json");
    }

    /**
     * Reads at most eight stars. The file may hold an object with a "stars" array or a single star
     * object at its root (recognised by a "name" key); anything else yields no stars. A non-object
     * entry stops reading there, and a parse error keeps the stars read so far and logs a warning.
     */
    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        Path file = file();
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray list;
            if (root.has("stars") && root.get("stars").isJsonArray()) {
                list = root.getAsJsonArray("stars");
            } else {
                // A file holding a single star object at its root.
                list = new JsonArray();
                if (root.has("name")) {
                    list.add(root);
                }
            }
            for (JsonElement element : list) {
                if (stars.size() >= HyperionStars.MAX_OWN || !element.isJsonObject()) {
                    break;
                }
                stars.add(read(element.getAsJsonObject()));
            }
        } catch (Throwable problem) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't read " + file + "; the star list starts empty.", problem);
        }
    }

    /**
     * Every key is optional; an absent one leaves the value CustomStar's constructor set, except
     * suns, which falls back to CLASS_SUNS for the star's class. Class is read first so that
     * fallback uses the stored class, and the aim needs all three of x, y and z. normalise() runs
     * last on the finished star.
     */
    private static CustomStar read(JsonObject node) {
        CustomStar star = new CustomStar();
        if (node.has("id")) {
            star.id(node.get("id").getAsString());
        }
        if (node.has("name")) {
            star.name(node.get("name").getAsString());
        }
        if (node.has("class")) {
            star.clazz(node.get("class").getAsInt());
        }
        if (node.has("suns")) {
            star.suns(node.get("suns").getAsFloat());
        } else {
            star.suns(CustomStar.CLASS_SUNS[star.clazz()]);
        }
        if (node.has("radius")) {
            star.radius(node.get("radius").getAsFloat());
        }
        if (node.has("nebula")) {
            star.nebula(node.get("nebula").getAsInt());
        }
        if (node.has("hole")) {
            star.hole(node.get("hole").getAsInt());
        }
        if (node.has("distance")) {
            star.distance(node.get("distance").getAsDouble());
        }
        if (node.has("on")) {
            star.on(node.get("on").getAsBoolean());
        }
        if (node.has("x") && node.has("y") && node.has("z")) {
            star.aim(new Vec3(node.get("x").getAsDouble(), node.get("y").getAsDouble(),
                    node.get("z").getAsDouble()));
        }
        return star.normalise();
    }

    /**
     * Writes the whole list, with suns and radius rounded to two decimals (1.237 →
     * Math.round(123.7) = 124 → 1.24) and the direction stored as floats. Write failures are only
     * logged, so the list in memory is unaffected.
     */
    private static void save() {
        JsonArray list = new JsonArray();
        for (CustomStar star : stars) {
            JsonObject entry = new JsonObject();
            // What the star holds: zero while unplaced, so it loads unplaced again.
            Vec3 direction = star.placed() ? star.direction() : Vec3.ZERO;
            entry.addProperty("id", star.id());
            entry.addProperty("name", star.name());
            entry.addProperty("class", star.clazz());
            entry.addProperty("suns", Math.round(star.suns() * 100.0f) / 100.0f);
            entry.addProperty("radius", Math.round(star.radius() * 100.0f) / 100.0f);
            entry.addProperty("nebula", star.nebula());
            entry.addProperty("hole", star.hole());
            entry.addProperty("distance", star.distance());
            entry.addProperty("on", star.on());
            entry.addProperty("x", (float) direction.x);
            entry.addProperty("y", (float) direction.y);
            entry.addProperty("z", (float) direction.z);
            list.add(entry);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", 3);
        root.add("stars", list);
        try {
            Files.writeString(file(), root.toString(), StandardCharsets.UTF_8);
        } catch (Throwable problem) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't write its custom stars to disk.", problem);
        }
    }

    /**
     * The plate only reacts and draws while the Hyperion skill is the selected one in its set;
     * linkage and runtime errors count as inactive, so a missing library class hides the plate
     * instead of breaking input handling.
     */
    private static boolean active() {
        try {
            SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
            return set != null && ClientSkills.selected(set) == HyperionSkill.INSTANCE;
        } catch (LinkageError | RuntimeException problem) {
            return false;
        }
    }

    /**
     * Logs why the plate is hidden, skipping a reason equal to the last one logged and stopping
     * after 13 messages, so the per-frame draw() does not flood the log; alternating reasons each
     * count toward the limit.
     */
    private static void probe(String reason) {
        if (probes > 12 || reason.equals(probed)) {
            return;
        }
        probed = reason;
        probes++;
        HyperionMod.LOG.info("SS-22 custom-star plate: {}.", reason);
    }

    /**
     * Builds the diagnostic text from the skill set, the open page and the selected skill; any
     * failure is reported by its exception class name.
     */
    private static String why() {
        try {
            SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
            SkillSet page = WhiteSpace.openSet();
            Skill selectedSkill = set == null ? null : ClientSkills.selected(set);
            return "hidden - set " + (set == null ? "absent" : set.id.toString())
                    + ", page " + (page == null ? "none" : page.id.toString())
                    + ", selected " + (selectedSkill == null ? "none" : selectedSkill.id());
        } catch (Throwable problem) {
            return "hidden - " + problem.getClass().getSimpleName();
        }
    }

    /**
     * One LROW per star plus 6 of padding, e.g. three stars give 3·13 + 6 = 45, the same amount
     * list() advances; an empty list uses the fixed EMPTY height.
     */
    private static int listHeight() {
        return stars.isEmpty() ? EMPTY : stars.size() * LROW + 6;
    }

    /**
     * Header, list bar, list and footer, plus the star heading, editor block and gap when a star
     * exists. With three stars: 20 + 18 + 45 + 16 = 99, then 99 + 18 + 267 + 5 = 389.
     */
    private static int height() {
        int height = HEAD + SECTION + listHeight() + FOOT;
        return stars.isEmpty() ? height : height + SECTION + EDITOR + GAP;
    }

    /**
     * Runs every menu frame. Everything is drawn in plate-local coordinates after one translate
     * and scale, and each row helper takes a y and returns the y below its row, so rows stack in
     * call order.
     */
    private static void draw(GuiGraphics graphics, float partialTick) {
        caps.clear();
        if (!MenuApi.capturesInput()) {
            probe("menu not capturing input");
            return;
        }
        if (!active()) {
            probe(why());
            return;
        }
        Minecraft.getInstance();

        int height = height();
        // The base scale follows screen width (guiWidth/860 held to 0.5..0.75, times 0.82),
        // shrinks further if the plate would not fit within an 8-unit margin, and ends held to
        // 0.4..1.0. On a 640×360 GUI: 0.744·0.82 ≈ 0.61; fit = min(624/250, 344/389) ≈ 0.88, so
        // the scale stays 0.61.
        float scale = Mth.clamp(graphics.guiWidth() / 860.0f, 0.5f, 0.75f) * 0.82f;
        float fit = Math.min((graphics.guiWidth() - 16) / (float) WIDTH,
                (float) (graphics.guiHeight() - 16) / height);
        scale = Mth.clamp(Math.min(scale, fit), 0.4f, 1.0f);

        // Right-aligns the scaled plate 8 units from the right edge, but never less than 10 units
        // from the left edge.
        float x = Math.max(10.0f, graphics.guiWidth() - WIDTH * scale - 8.0f);
        graphics.pose().pushPose();
        graphics.pose().translate(x, 8.0f, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);

        // The shadow comes first, offset by (2, 3), then the paper and the gold edge on top of it.
        plate(graphics, 2, 3, WIDTH + 2, height + 3, SHADOW);
        plate(graphics, 0, 0, WIDTH, height, PAPER);
        graphics.fill(0, 2, 3, height - 2, GOLD);

        HyperionType.left(graphics, HyperionText.get("ss22.hyperion.hud.name"), LABEL_X - 1.0f, 6.0f, INK);
        String count = stars.size() == 1
                ? HyperionText.get("ss22.hyperion.custom.count.one", 1)
                : HyperionText.get("ss22.hyperion.custom.count", stars.size());
        HyperionType.left(graphics, count,
                WIDTH - 12.0f - HyperionType.width(graphics, count), 6.0f,
                stars.isEmpty() ? MUTED : GOLD);
        graphics.fill(LABEL_X, HEAD - 2, WIDTH - 12, HEAD - 1, RULE);

        int y = bar(graphics, HEAD);
        if (stars.isEmpty()) {
            HyperionType.left(graphics, HyperionText.get("ss22.hyperion.custom.empty"),
                    LABEL_X, y + 4, MUTED);
            y += EMPTY;
        } else {
            // section() receives the y returned by list(), so the star heading follows the last
            // list row.
            y = section(graphics, list(graphics, y), "ss22.hyperion.custom.section.star");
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
            // bearing() returns the y below the position row, where the toggle row is drawn as the
            // last row.
            toggle(graphics, bearing(graphics, y, star), 9, star);
        }
        footer(graphics, height);
        // keys() must run before popPose so the letters share the scale and offset of their caps.
        keys(graphics);
        graphics.pose().popPose();
    }

    /**
     * Draws each recorded letter centred in its cap, then empties the list for the next frame.
     */
    private static void keys(GuiGraphics graphics) {
        if (caps.isEmpty()) {
            return;
        }
        for (Cap cap : caps) {
            HyperionType.centre(graphics, cap.key, cap.x + cap.w / 2.0f, cap.y + 2, cap.argb);
        }
        caps.clear();
    }

    /**
     * Lays out the list heading's caps right to left from CAP_RIGHT: the X cap, the remove label 4
     * units to its left, the N cap 8 units further left and the new label before it. X is muted
     * when the list is empty and N once eight stars exist. Returns y + 18, the top of the list.
     */
    private static int bar(GuiGraphics graphics, int y) {
        int right = WIDTH - 8;
        plate(graphics, 8, y, right, y + LROW, PAPER_DIM);
        graphics.fill(8, y + 1, 10, y + LROW - 1, GOLD);
        HyperionType.left(graphics, HyperionText.get("ss22.hyperion.custom.section.list"),
                LABEL_X, y + 3, INK);
        String remove = HyperionText.get("ss22.hyperion.custom.drop");
        int xClose = CAP_RIGHT - Math.max(12, Math.round(HyperionType.width(graphics, "X")) + 6);
        capAt(graphics, xClose, y + 2, "X", !stars.isEmpty());
        int removeLeft = xClose - 4 - Math.round(HyperionType.width(graphics, remove));
        HyperionType.left(graphics, remove, removeLeft, y + 3, stars.isEmpty() ? MUTED : INK);

        String add = HyperionText.get("ss22.hyperion.custom.new");
        int xAdd = removeLeft - 8 - Math.max(12, Math.round(HyperionType.width(graphics, "N")) + 6);
        capAt(graphics, xAdd, y + 2, "N", stars.size() < HyperionStars.MAX_OWN);
        HyperionType.left(graphics, add,
                xAdd - 4 - HyperionType.width(graphics, add), y + 3, INK);
        return y + SECTION;
    }

    /**
     * One row per star: a highlight behind the selected one, a filled square for enabled stars or
     * a hollow outline for disabled ones, then the name and the class letter at x 224. Returns y
     * plus LROW per row plus 6, matching listHeight().
     */
    private static int list(GuiGraphics graphics, int y) {
        for (int i = 0; i < stars.size(); i++) {
            CustomStar star = stars.get(i);
            boolean current = i == selected;
            if (current) {
                graphics.fill(8, y - 1, WIDTH - 8, y + LROW - 2, PAPER_DIM);
                graphics.fill(8, y - 1, 10, y + LROW - 2, GOLD);
            }
            if (star.on()) {
                graphics.fill(LABEL_X, y + 4, LABEL_X + 4, y + 8,
                        current ? GOLD : INK);
            } else {
                graphics.fill(LABEL_X, y + 4, LABEL_X + 4, y + 5, RULE);
                graphics.fill(LABEL_X, y + 7, LABEL_X + 4, y + 8, RULE);
                graphics.fill(LABEL_X, y + 4, LABEL_X + 1, y + 8, RULE);
                graphics.fill(LABEL_X + 3, y + 4, LABEL_X + 4, y + 8, RULE);
            }

            String label = star.name();
            HyperionType.left(graphics, label, LABEL_X + 10, y + 3, current ? INK : MUTED);
            HyperionType.left(graphics, CustomStar.CLASS_LETTER[star.clazz()], 224.0f,
                    y + 3, current ? GOLD : MUTED);
            // A name wider than 198 units gets a 4-unit strip of the row's background at x 220 to
            // 224, just left of the class letter.
            int room = 198;
            if (HyperionType.width(graphics, label) > room) {
                graphics.fill(LABEL_X + 10 + room, y + 2, LABEL_X + 10 + room + 4, y + LROW - 2,
                        current ? PAPER_DIM : PAPER);
            }
            y += LROW;
        }
        return y + 6;
    }

    /**
     * A heading plate LROW tall; it advances by SECTION, leaving 5 units before the next row.
     */
    private static int section(GuiGraphics graphics, int y, String key) {
        plate(graphics, 8, y, WIDTH - 8, y + LROW, PAPER_DIM);
        graphics.fill(8, y + 1, 10, y + LROW - 1, GOLD);
        HyperionType.left(graphics, HyperionText.get(key), LABEL_X, y + 3, INK);
        return y + SECTION;
    }

    /**
     * While the name is edited the buffer is shown with a blinking caret after it; otherwise the
     * stored name is shown.
     */
    private static int name(GuiGraphics graphics, int y, CustomStar star) {
        label(graphics, y, "ss22.hyperion.custom.name");
        // This local shadows the static field, so the field has to be read as
        // CustomStarPanel.editing.
        boolean editing = "name".equals(CustomStarPanel.editing);
        field(graphics, y, editing);
        String shown = editing ? buffer : star.name();
        HyperionType.left(graphics, shown, FIELD_X0 + 4, y + 2, INK);
        if (editing) {
            caret(graphics, FIELD_X0 + 5 + Math.round(HyperionType.width(graphics, shown)), y);
        }
        cap(graphics, y, "1", true);
        return y + ROW;
    }

    /**
     * Shows the stored value with its unit (the suns label, a bare radius, hole with %, distance
     * in LY), or while editing the raw buffer followed by a caret.
     */
    private static int number(GuiGraphics graphics, int y, String labelKey, int index,
                              String field, CustomStar star) {
        label(graphics, y, labelKey);
        boolean editing = field.equals(CustomStarPanel.editing);
        field(graphics, y, editing);
        String shown;
        if (editing) {
            shown = buffer;
        } else {
            shown = switch (field) {
                case "suns" -> number(star.suns()) + " "
                        + HyperionText.get("ss22.hyperion.custom.unit.suns");
                case "radius" -> String.valueOf(Math.round(star.radius()));
                case "hole" -> star.hole() + "%";
                default -> number(star.distance()) + " LY";
            };
        }
        HyperionType.left(graphics, shown, FIELD_X0 + 4, y + 2, INK);
        if (editing) {
            caret(graphics, FIELD_X0 + 5 + Math.round(HyperionType.width(graphics, buffer)), y);
        }
        cap(graphics, y, String.valueOf(index), true);
        return y + ROW;
    }

    /**
     * Shows the current class or nebula, then a strip of all five short options under it with the
     * chosen one in gold.
     */
    private static int choice(GuiGraphics graphics, int y, String labelKey, int index,
                              boolean spectrum, CustomStar star) {
        label(graphics, y, labelKey);
        int chosen = spectrum ? star.clazz() : star.nebula();
        String current = spectrum ? CustomStar.CLASS_LETTER[chosen] + " \u00b7 " + star.typeText()
                : HyperionText.get(HyperionText.CUSTOM_NEBULA_NAME[chosen]);
        // A label wider than 104 units is shrunk to fit, e.g. 130 wide gives 104/130 = 0.8;
        // narrower labels keep scale 1.
        float fit = Math.min(1.0f, 104.0f / Math.max(1.0f, HyperionType.width(graphics, current)));
        graphics.pose().pushPose();
        graphics.pose().translate(FIELD_X0 + 4, y + 2, 0.0f);
        graphics.pose().scale(fit, fit, 1.0f);
        HyperionType.left(graphics, current, 0, 0, INK);
        graphics.pose().popPose();
        cap(graphics, y, String.valueOf(index), true);

        String[] options = new String[5];
        for (int i = 0; i < options.length; i++) {
            options[i] = spectrum ? CustomStar.CLASS_LETTER[i]
                    : HyperionText.get(HyperionText.CUSTOM_NEBULA_SHORT[i]);
        }
        spread(graphics, FIELD_X0 + 4, FIELD_X1 - 2, y + 15, options, chosen);
        return y + CHOICE;
    }

    /**
     * Says whether the player looks upward enough to aim (look.y above 0.02) and, once the star is
     * placed, its azimuth (0..360, from −z toward +x) and elevation in degrees. With no player the
     * look is taken as straight up.
     */
    private static int bearing(GuiGraphics graphics, int y, CustomStar star) {
        label(graphics, y, "ss22.hyperion.custom.position");
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 look = minecraft.player == null
                ? new Vec3(0, 1, 0) : minecraft.player.getLookAngle();
        boolean ready = look.y > 0.02;
        HyperionType.left(graphics,
                HyperionText.get(ready ? "ss22.hyperion.custom.ready"
                        : "ss22.hyperion.custom.aim"),
                FIELD_X0 + 4, y + 2, ready ? GOOD : MUTED);
        cap(graphics, y, "8", true);
        if (star.placed()) {
            Vec3 d = star.direction();
            // Adding 360 and taking the remainder turns atan2's −180..180 into 0..360, e.g. −90
            // becomes 270; the clamp keeps asin's argument within −1..1.
            double az = (Math.toDegrees(Math.atan2(d.x, -d.z)) + 360.0) % 360.0;
            double el = Math.toDegrees(Math.asin(Mth.clamp(d.y, -1.0, 1.0)));
            graphics.pose().pushPose();
            graphics.pose().translate(FIELD_X0 + 4, y + 15, 0.0f);
            graphics.pose().scale(0.72f, 0.72f, 1.0f);
            HyperionType.left(graphics,
                    String.format(Locale.ROOT, "AZ %.0f  EL %.0f", az, el), 0, 0, MUTED);
            graphics.pose().popPose();
        }
        return y + CHOICE;
    }

    /**
     * Draws a 26-unit switch ending at FIELD_X1 with its white knob on the right when on and on
     * the left when off, and the on/off word to its left.
     */
    private static void toggle(GuiGraphics graphics, int y, int index, CustomStar star) {
        label(graphics, y, "ss22.hyperion.custom.enabled");
        int trackW = 26;
        int trackLeft = FIELD_X1 - trackW;
        cap(graphics, y, String.valueOf(index), true);
        plate(graphics, trackLeft, y + 1, trackLeft + trackW, y + LROW - 2,
                star.on() ? GOLD : RULE);
        int knob = star.on() ? trackLeft + trackW - 9 : trackLeft + 1;
        plate(graphics, knob, y + 2, knob + 8, y + 10, 0xFFFFFFFF);
        String word = HyperionText.get(star.on()
                ? "ss22.hyperion.custom.on" : "ss22.hyperion.custom.off");
        HyperionType.left(graphics, word,
                trackLeft - 6 - HyperionType.width(graphics, word), y + 2,
                star.on() ? GOLD : MUTED);
    }

    /**
     * The note shows for NOTE_MILLIS after it was set, in WARN for refusals and GOOD otherwise;
     * after that the muted help text shows. The text is scaled down to fit 226 units.
     */
    private static void footer(GuiGraphics graphics, int height) {
        int y = height - FOOT + 3;
        graphics.fill(LABEL_X, y - 3, WIDTH - 12, y - 2, RULE);

        boolean live = note != null && Util.getMillis() - noteAt < NOTE_MILLIS;
        String line = live ? note : HyperionText.get("ss22.hyperion.custom.help");
        float room = WIDTH - 24.0f;
        float fit = Math.min(1.0f, room / Math.max(1.0f, HyperionType.width(graphics, line)));
        graphics.pose().pushPose();
        graphics.pose().translate(LABEL_X, y, 0.0f);
        graphics.pose().scale(fit, fit, 1.0f);
        HyperionType.left(graphics, line, 0, 0,
                live ? (refused ? WARN : GOOD) : MUTED);
        graphics.pose().popPose();
    }

    private static void label(GuiGraphics graphics, int y, String key) {
        HyperionType.left(graphics, HyperionText.get(key), LABEL_X, y + 2, INK);
    }

    /**
     * A focused field is white with a full gold border; an unfocused one has only a bottom rule.
     */
    private static void field(GuiGraphics graphics, int y, boolean focused) {
        int argb = focused ? 0xFFFFFFFF : PAPER_SOFT;
        plate(graphics, FIELD_X0, y, FIELD_X1, y + LROW, argb);
        if (focused) {
            graphics.fill(FIELD_X0, y, FIELD_X1, y + 1, GOLD);
            graphics.fill(FIELD_X0, y + LROW - 1, FIELD_X1, y + LROW, GOLD);
            graphics.fill(FIELD_X0, y, FIELD_X0 + 1, y + LROW, GOLD);
            graphics.fill(FIELD_X1 - 1, y, FIELD_X1, y + LROW, GOLD);
        } else {
            graphics.fill(FIELD_X0, y + LROW - 1, FIELD_X1, y + LROW, RULE);
        }
    }

    /**
     * Blinks with a one-second period: shown for 500 ms, hidden for the next 500.
     */
    private static void caret(GuiGraphics graphics, int x, int y) {
        if ((Util.getMillis() / 500L) % 2L == 0L) {
            graphics.fill(x, y + 3, x + 1, y + LROW - 2, INK);
        }
    }

    /**
     * Lays options out left to right, 6 units apart, at one scale chosen so their total fits
     * between left and right, held to 0.50..0.72. For widths summing to 200 including gaps, (210 −
     * 104)/194 ≈ 0.55.
     */
    private static void spread(GuiGraphics graphics, int left, int right, int y,
                               String[] options, int chosen) {
        float total = 0;
        for (String option : options) {
            total += HyperionType.width(graphics, option) + 6.0f;
        }
        float scale = Mth.clamp((right - left) / Math.max(1.0f, total - 6.0f), 0.50f, 0.72f);
        graphics.pose().pushPose();
        graphics.pose().translate(left, y, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        float x = 0;
        for (int i = 0; i < options.length; i++) {
            HyperionType.left(graphics, options[i], Math.round(x), 0,
                    i == chosen ? GOLD : MUTED);
            x += HyperionType.width(graphics, options[i]) + 6.0f;
        }
        graphics.pose().popPose();
    }

    /**
     * Right-aligns a cap so its right edge sits at CAP_RIGHT.
     */
    private static void cap(GuiGraphics graphics, int y, String key, boolean active) {
        capAt(graphics, CAP_RIGHT - Math.max(12, Math.round(HyperionType.width(graphics, key)) + 6), y, key, active);
    }

    /**
     * A cap is a coloured border plate with a white plate one unit inside it, at least 12 wide or
     * the key's width plus 6.
     */
    private static void capAt(GuiGraphics graphics, int left, int y, String key,
                              boolean active) {
        int w = Math.max(12, Math.round(HyperionType.width(graphics, key)) + 6);
        plate(graphics, left, y - 1, left + w, y + 11, active ? GOLD : RULE);
        plate(graphics, left + 1, y, left + w - 1, y + 10, 0xFFFFFFFF);
        // Key letters are drawn later by keys(), on top of every plate.
        caps.add(new Cap(left, y, w, key, active ? INK : MUTED));
    }

    /**
     * Fills the rectangle without its four corner pixels: one fill for the full-height middle and
     * two one-unit side strips inset by one unit at top and bottom.
     */
    private static void plate(GuiGraphics graphics, int x0, int y0, int x1, int y1, int argb) {
        graphics.fill(x0 + 1, y0, x1 - 1, y1, argb);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, argb);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, argb);
    }

    /**
     * Values within 0.005 of a whole number print without decimals (12.003 → "12"); others use two
     * decimals below 10 and one from 10 up (3.14159 → "3.14", 42.66 → "42.7"). Locale.ROOT keeps
     * the decimal point the same in every locale.
     */
    private static String number(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.005) {
            return String.valueOf((long) Math.rint(value));
        }
        return String.format(Locale.ROOT, value < 10.0 ? "%.2f" : "%.1f", value);
    }

    // Maps the GLFW key codes the plate accepts to the characters they type.
    private static char typed(int key) {
        // GLFW letter and digit key codes equal the ASCII codes of 'A'..'Z' and '1'..'9', so the
        // cast yields the character, and letters always come out uppercase.
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) {
            return (char) key;
        }
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            return (char) key;
        }
        if (key == GLFW.GLFW_KEY_0) {
            return '0';
        }
        if (key == GLFW.GLFW_KEY_SPACE) {
            return ' ';
        }
        if (key == GLFW.GLFW_KEY_MINUS) {
            return '-';
        }
        if (key == GLFW.GLFW_KEY_PERIOD) {
            return '.';
        }
        // 0 means the key types nothing; key() checks for it before calling type().
        return 0;
    }

    /**
     * Returns the key itself for the six keys key() treats as commands, and -1 for everything
     * else.
     */
    private static int control(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB,
                    GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN -> key;
            default -> -1;
        };
    }
}
