/*
 * The start of the Forge 1.20.1 tree: does the loader's and the game's part and no more. It loads
 * the Shooting Star stand-in and the mod as the loader would, starts a flat overworld with one
 * operator player holding the Stellar Remote and the client joined to it, then reads lines from
 * standard input: a line starting with "/" is the player's chat command, the others are the game's
 * own actions ("help" lists them). It prints what the player would see and hear.
 */
package dev.ss22.hyperion.example;

import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1201.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1201.client.ClientHooks;
import cyou.rimuru.rimulib.mc1201.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.HyperionMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInClient;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.fml.StandInServer;

import standin.shootingstar.mc1201.ShootingStar;

/**
 * Holds one client, one server and one player for the whole run. main hands each input line to
 * run, then report prints what changed, so all output sits under the line that caused it.
 */
public final class Start1201 {
  /**
   * Printed unchanged by the help action. The action names in it match the switch labels in run,
   * which compare the first word in lower case.
   */
  private static final String HELP = String.join("\n",
      "  /COMMAND            the player's chat command (e.g. /ss22hyperion help)",
      "  tick [N]            run N game ticks (server and client), default 1",
      "  frame [PARTIAL]     render a frame: the HUD's text, draws, post effects",
      "  key NAME            press a key: a letter or digit, esc, enter, tab, backspace, up, down, space",
      "  click N             click mouse button N (1 left, 2 right, 4 side)",
      "  type TEXT           type the text, key by key",
      "  look YAW PITCH      turn the player (degrees; pitch 90 looks down)",
      "  time T | rain on|off   set the day time / the weather",
      "  spawn zombie X Y Z  put a zombie in the level",
      "  menu                open the Stellar Remote's menu (esc closes it)",
      "  cast                use the Remote: cast the selected skill",
      "  film on|off         the spell cutscenes option (the strike HUD shows only without the film)",
      "  logout | quit");

  private final StandInClient client;
  private final StandInServer server;
  private final ServerPlayer player;
  /**
   * The overworld's block-change count at the last report; report prints the difference and moves
   * this forward.
   */
  private long blocks;

  private Start1201() {
    client = new StandInClient();
    StandInLoader.load(Dist.CLIENT, ShootingStar.class, HyperionMod.class);
    server = new StandInServer(64);
    // Every line the overworld reports is printed, indented, under the current input line.
    server.overworld().report = line -> System.out.println("  " + line);
    // Every packet sent through RimuNet is printed with its channel, target player and size. A
    // send whose delivered flag is false is marked "not taken".
    RimuNet.onSend = sent -> System.out.println("  packet " + sent.channel() + " to " + sent.player().name()
        + " (" + sent.bytes() + " bytes" + (sent.delivered() ? "" : ", not taken") + ")");
    // Set before the player joins and the client connects.
    server.overworld().setDayTime(13000);
    player = server.join("Player", 4);
    // The Remote is given to the server player before the client joins to it.
    SkillHolder.give(player, ShootingStar.REMOTE);
    client.join(player);
    // Taken after all setup, so block changes made while starting the level are never reported.
    blocks = server.overworld().blockChanges();
  }

  public static void main(String[] args) throws IOException {
    // Sends the simple SLF4J logger to standard output without thread names, so log lines
    // interleave with this program's output.
    System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
    System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
    Start1201 game = new Start1201();
    System.out.println("Ready: Player (operator) stands at 0 64 0 holding the Stellar Remote; night. Type help.");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    // Reads until end of input. Blank lines are skipped with no echo and no report.
    for (String line; (line = in.readLine()) != null; ) {
      line = line.strip();
      if (line.isEmpty()) continue;
      System.out.println("> " + line);
      try {
        // A false result leaves the loop here, before report, so nothing is reported after quit.
        if (!game.run(line)) break;
      } catch (RuntimeException e) {
        // A bad or missing argument, such as "tick x" or "key" with no name, throws inside run.
        // The error is printed, and the loop still reports and goes on to the next line.
        System.out.println("  error: " + e);
      }
      game.report();
    }
  }

  /** Runs one line; false to quit. */
  private boolean run(String line) {
    // Splits on runs of whitespace. The line is already stripped, so w[0] is the first word, and a
    // missing argument makes w[1] throw.
    String[] w = line.split("\\s+");
    if (line.startsWith("/")) {
      // The whole line, slash included, goes to the server as the player's command.
      server.command(player, line);
      return true;
    }
    switch (w[0].toLowerCase(Locale.ROOT)) {
      case "help" -> System.out.println(HELP);
      case "tick" -> {
        // N is not checked, so zero or a negative count runs no ticks.
        int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
        for (int i = 0; i < n; i++) {
          // Each round ticks the server and then the client, so "tick 3" gives three
          // server-then-client pairs.
          server.tick();
          client.tick();
        }
      }
      // Without an argument the frame is rendered at partial tick 0.
      case "frame" -> frame(w.length > 1 ? Float.parseFloat(w[1]) : 0f);
      case "key" -> client.key(key(w[1]));
      // N is one-based here, and the client is given N minus 1, so "click 1" passes 0 and "click
      // 2" passes 1.
      case "click" -> System.out.println(client.click(Integer.parseInt(w[1]) - 1) ? "  (the click was taken)" : "  (the click went to the game)");
      // The text is everything after the first space, with inner spacing kept. With no space,
      // indexOf gives -1, so the whole line "type" is typed.
      case "type" -> client.type(line.substring(line.indexOf(' ') + 1));
      case "look" -> {
        // While a film freezes turning, the look is refused and the rotation stays as it was.
        if (ClientHooks.turnFrozen()) {
          System.out.println("  (a film holds the view)");
        } else {
          player.setRot(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
          // The client's own player is synced only when one exists.
          if (Minecraft.m_91087_().f_91074_ != null) Minecraft.m_91087_().f_91074_.sync();
        }
      }
      case "time" -> server.overworld().setDayTime(Long.parseLong(w[1]));
      // Only "on", in any case, turns rain on; any other word turns it off.
      case "rain" -> server.overworld().setRaining("on".equalsIgnoreCase(w[1]));
      case "spawn" -> {
        ServerLevel level = server.overworld();
        // The second word is passed as given, so names other than zombie are not rejected here.
        Mob mob = new Mob(level, w[1], 20f);
        mob.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        level.addEntity(mob);
        System.out.println("  spawned " + mob);
      }
      case "menu" -> WhiteSpace.open(ShootingStar.REMOTE);
      case "cast" -> {
        // The skill the client has selected on the Remote; null means none.
        Skill skill = ClientSkills.selected(ShootingStar.REMOTE);
        if (skill == null) {
          System.out.println("  (no skill selected)");
        } else if (!SkillSet.cast(player, skill, SkillTuning.power(skill), SkillTuning.speed(skill))) {
          System.out.println("  (the Remote refused " + skill.id() + ")");
        }
      }
      // As with rain, only "on" enables cutscenes.
      case "film" -> CutsceneDirector.setEnabled("on".equalsIgnoreCase(w[1]));
      case "logout" -> client.logout();
      case "quit" -> {
        // The client logs out before the server stops.
        client.logout();
        server.stop();
        return false;
      }
      default -> System.out.println("  unknown action; type help");
    }
    return true;
  }

  /**
   * Maps a key name to the code the client takes. Names are case-insensitive, so "ESC" gives 256.
   */
  private static int key(String name) {
    String n = name.toLowerCase(Locale.ROOT);
    return switch (n) {
      case "esc", "escape" -> 256;
      case "enter" -> 257;
      case "tab" -> 258;
      case "backspace" -> 259;
      case "down" -> 264;
      case "up" -> 265;
      case "space" -> 32;
      default -> {
        // Any other name must be one letter or digit. Otherwise IllegalArgumentException is
        // thrown, and main prints it as an error.
        if (n.length() != 1 || !Character.isLetterOrDigit(n.charAt(0))) throw new IllegalArgumentException("no key " + name);
        // Yields the upper-case char code: "a" gives 65 and "7" gives 55.
        yield Character.toUpperCase(n.charAt(0));
      }
    };
  }

  private void frame(float partialTick) {
    StandInClient.Frame frame = client.frame(partialTick);
    // One line per screen row from rows, already joined and stripped of colour codes.
    for (String row : rows(frame.texts())) System.out.println("  screen: " + row);
    if (!frame.draws().isEmpty()) System.out.println("  draws: " + frame.draws().size() + " " + frame.draws());
    // Every post-effect frame PostFxRenderer returns is printed, one per line.
    for (String post : PostFxRenderer.takeFrames()) System.out.println("  post: " + post);
    // Names which of the three film locks are on, printed only when at least one is.
    if (ClientHooks.inputHeld() || ClientHooks.turnFrozen() || ClientHooks.handHidden()) {
      System.out.println("  the film holds:" + (ClientHooks.inputHeld() ? " input" : "") + (ClientHooks.turnFrozen() ? " turning" : "")
          + (ClientHooks.handHidden() ? " hand" : ""));
    }
    // Camera and fog are printed only when the frame has a fog value. The root locale keeps the
    // decimal separator a dot.
    if (frame.fog() != null) {
      System.out.printf(Locale.ROOT, "  camera at %s, fog %.2f %.2f %.2f%n", frame.camera().m_90583_(),
          frame.fog()[0], frame.fog()[1], frame.fog()[2]);
    }
  }

  /**
   * The text drawn, as screen rows: pieces on one line joined left to right (far apart ones with a bar),
   * shadows and colour codes dropped.
   */
  private static List<String> rows(List<GuiGraphics.Text> texts) {
    // A piece with the same text within 1.5 of a kept piece on both axes counts as its shadow and
    // is dropped. The first-drawn copy stays, and each check scans all kept pieces.
    List<GuiGraphics.Text> kept = new ArrayList<>();
    for (GuiGraphics.Text t : texts) {
      boolean shadow = kept.stream().anyMatch(k -> k.text().equals(t.text()) && Math.abs(k.x() - t.x()) < 1.5f && Math.abs(k.y() - t.y()) < 1.5f);
      if (!shadow) kept.add(t);
    }
    // Sorts top to bottom, then left to right, so rows and their pieces come out in reading order.
    kept.sort(Comparator.comparingDouble(GuiGraphics.Text::y).thenComparingDouble(GuiGraphics.Text::x));
    List<String> rows = new ArrayList<>();
    StringBuilder row = null;
    GuiGraphics.Text last = null;
    for (GuiGraphics.Text t : kept) {
      // A new row starts when y moves more than 2 from the previous piece, not from the row's
      // first piece, so slowly drifting pieces stay on one row.
      if (row == null || Math.abs(t.y() - last.y()) > 2f) {
        if (row != null) rows.add(row.toString());
        row = new StringBuilder();
      } else if (t.x() - (last.x() + last.width()) > 40f) {
        row.append("   |   ");
      } else if (t.x() - (last.x() + last.width()) > 2f) {
        row.append(' ');
      }
      row.append(t.text());
      last = t;
    }
    // Flushes the last row; with no text the list stays empty.
    if (row != null) rows.add(row.toString());
    // Drops each section sign together with the one character after it, the colour or format code.
    rows.replaceAll(r -> r.replaceAll("\u00A7.", ""));
    return rows;
  }

  /** What happened since the last line: sounds the client played, blocks the level changed. */
  private void report() {
    // The sounds the client reports are printed each time.
    client.sounds().forEach(s -> System.out.println("  sound " + s));
    long now = server.overworld().blockChanges();
    // Only a non-zero difference is printed, but the baseline moves either way.
    if (now != blocks) System.out.println("  blocks changed: " + (now - blocks));
    blocks = now;
  }
}
