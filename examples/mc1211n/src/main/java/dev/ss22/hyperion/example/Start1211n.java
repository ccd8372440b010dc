/*
 * The start of the NeoForge 1.21.1 tree: does the loader's and the game's part and no more. It loads
 * the Shooting Star stand-in and the mod as the loader would, starts a flat overworld with one
 * operator player holding the Stellar Remote and the client joined to it, then reads lines from
 * standard input: a line starting with "/" is the player's chat command, the others are the game's
 * own actions ("help" lists them). It prints what the player would see and hear.
 */
package dev.ss22.hyperion.example;

import com.mojang.blaze3d.systems.RenderSystem;

import cyou.rimuru.rimulib.mc1211.client.ClientHooks;
import cyou.rimuru.rimulib.mc1211.client.cinematic.CutsceneDirector;
import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;
import cyou.rimuru.rimulib.mc1211.client.render.PostFxRenderer;
import cyou.rimuru.rimulib.mc1211.net.RimuNet;

import dev.ss22.hyperion.mc1211n.HyperionMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.StandInClient;
import net.neoforged.fml.StandInLoader;

import standin.shootingstar.mc1211.ShootingStar;

/**
 * Output comes from lists kept by the player, the level and RimuNet. report prints only the
 * entries past the remembered counts, so each list is read forward once.
 */
public final class Start1211n {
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

	private final MinecraftServer server;
	private final ServerPlayer player;
	private final StandInClient client;
	/**
	 * Counts of entries already printed from chat, action bar, level journal and sent packets,
	 * plus the last PostFxRenderer run count. bar and posts start at 0, so anything from setup
	 * there shows at the first report or frame.
	 */
	private int chat, bar, journal, packets, posts;
	private long blocks;

	private Start1211n() {
		StandInLoader loader = new StandInLoader(Dist.CLIENT);
		loader.load(ShootingStar.class, HyperionMod.class);
		server = loader.startServer();
		// The first player in the server's list. startServer must have joined one, or get(0)
		// throws.
		player = server.getPlayerList().getPlayers().get(0);
		server.overworld().setDayTime(13000);
		client = StandInClient.join(player);
		// Baselines taken after setup, so chat, journal lines, packets and block changes made
		// while starting are not printed.
		chat = player.chat().size();
		journal = server.overworld().journal().size();
		packets = RimuNet.sent().size();
		blocks = server.overworld().blockChanges();
	}

	public static void main(String[] args) throws IOException {
		// Sends the simple SLF4J logger to standard output without thread names.
		System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
		Start1211n game = new Start1211n();
		// Name and block position are read from the player, not written into the message.
		System.out.println("Ready: " + game.player.getScoreboardName() + " (operator) stands at " + game.player.blockPosition().getX() + " " + game.player.blockPosition().getY() + " " + game.player.blockPosition().getZ()
				+ " holding the Stellar Remote; night. Type help.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			line = line.strip();
			if (line.isEmpty()) continue;
			System.out.println("> " + line);
			// Stays true when run throws, so an error never ends the loop.
			boolean more = true;
			try {
				more = game.run(line);
			} catch (RuntimeException e) {
				System.out.println("  error: " + e);
			}
			// report runs for every line, quit included, before the loop ends.
			game.report();
			if (!more) break;
		}
	}

	/** Runs one line; false to quit. */
	private boolean run(String line) {
		String[] w = line.split("\\s+");
		if (line.startsWith("/")) {
			// The whole line, slash included, goes through the server's command dispatcher with
			// the player's command source.
			server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
			return true;
		}
		switch (w[0].toLowerCase(Locale.ROOT)) {
			case "help" -> System.out.println(HELP);
			case "tick" -> {
				// N is not checked, so zero or a negative count runs no ticks.
				int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
				for (int i = 0; i < n; i++) {
					server.tick();
					client.tick();
				}
			}
			case "frame" -> frame(w.length > 1 ? Float.parseFloat(w[1]) : 0f);
			case "key" -> {
				// An unknown name throws before anything is pressed.
				int key = key(w[1]);
				client.press(key);
				// One client tick between press and release, so the key is held through a tick.
				client.tick();
				client.release(key);
			}
			// N is one-based here and given to the client minus 1: "click 1" passes 0.
			case "click" -> System.out.println(client.click(Integer.parseInt(w[1]) - 1) ? "  (the click was taken)" : "  (the click went to the game)");
			case "type" -> {
				// Each character after the first space is pressed and released with no tick
				// between. With no space the whole line "type" is typed.
				for (char c : line.substring(line.indexOf(' ') + 1).toCharArray()) {
					// A space maps to 32; any other character goes through key. A character key
					// rejects throws after the earlier ones are already typed.
					int key = c == ' ' ? 32 : key(String.valueOf(c));
					client.press(key);
					client.release(key);
				}
			}
			case "look" -> {
				// While a film freezes turning, the look is refused.
				if (ClientHooks.turnFrozen()) {
					System.out.println("  (a film holds the view)");
				} else {
					player.setYRot(Float.parseFloat(w[1]));
					player.setXRot(Float.parseFloat(w[2]));
					// The client's player is synced only when one exists.
					if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sync();
				}
			}
			case "time" -> server.overworld().setDayTime(Long.parseLong(w[1]));
			// In ServerLevel's order: clear time 0, weather time 6000 ticks, rain as asked, no
			// thunder. Only "on", in any case, turns rain on.
			case "rain" -> server.overworld().setWeatherParameters(0, 6000, "on".equalsIgnoreCase(w[1]), false);
			case "spawn" -> {
				// Only zombies can be spawned; any other name throws and is printed as an error.
				if (!"zombie".equalsIgnoreCase(w[1])) throw new IllegalArgumentException("only zombies here");
				ServerLevel level = server.overworld();
				Zombie zombie = new Zombie(level);
				zombie.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
				level.addFreshEntity(zombie);
				System.out.println("  spawned " + zombie);
			}
			case "menu" -> WhiteSpace.open(ShootingStar.REMOTE);
			case "cast" -> {
				// Any false result from the client cast is printed as no skill selected.
				if (!ClientSkills.cast(ShootingStar.REMOTE)) System.out.println("  (no skill selected)");
			}
			case "film" -> CutsceneDirector.setEnabled("on".equalsIgnoreCase(w[1]));
			case "logout" -> client.logout();
			case "quit" -> {
				client.logout();
				// The client logs out before the server halts.
				server.halt();
				return false;
			}
			default -> System.out.println("  unknown action; type help");
		}
		return true;
	}

	/**
	 * The names in the help, plus "-" and "." for their ASCII codes 45 and 46, so typed text can
	 * contain them.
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
			case "-" -> 45;
			case "." -> 46;
			default -> {
				// Any other name must be one letter or digit, or IllegalArgumentException is
				// thrown.
				if (n.length() != 1 || !Character.isLetterOrDigit(n.charAt(0))) throw new IllegalArgumentException("no key " + name);
				// Yields the upper-case char code: "a" gives 65.
				yield Character.toUpperCase(n.charAt(0));
			}
		};
	}

	private void frame(float partialTick) {
		// Each row the client frame returns, with section-sign colour codes removed.
		for (String row : client.frame(partialTick)) System.out.println("  screen: " + row.replaceAll("\u00A7.", ""));
		if (!RenderSystem.DRAWN.isEmpty()) System.out.println("  drawn: " + RenderSystem.DRAWN);
		// Prints only when the run count changed since the last frame. Only the latest run is
		// described, so several runs between frames print once.
		if (PostFxRenderer.runs() != posts) {
			posts = PostFxRenderer.runs();
			PostFxRenderer.Run run = PostFxRenderer.last();
			System.out.println("  post (" + run.compositor() + "): passes " + run.passes().keySet() + ", " + run.grade());
		}
		// Printed each frame while a cutscene is current, with its title stripped of colour codes
		// and the latest pose.
		if (CutsceneDirector.current() != null) System.out.println("  film " + CutsceneDirector.current().title().replaceAll("\u00A7.", "") + ": " + CutsceneDirector.lastPose());
		// Camera and fog are printed only while the client has a level.
		if (client.mc().level != null) {
			float[] fog = client.fog();
			var camera = client.mc().gameRenderer.getMainCamera();
			System.out.printf(Locale.ROOT, "  camera at %.1f %.1f %.1f turned %.1f %.1f, fog %.2f %.2f %.2f%n", camera.getPosition().x,
					camera.getPosition().y, camera.getPosition().z, camera.getYRot(), camera.getXRot(), fog[0], fog[1], fog[2]);
		}
	}

	/** What happened since the last line: messages, level events, sounds, packets, blocks changed. */
	private void report() {
		// print returns the list size, which becomes the new count.
		chat = print(player.chat(), chat, "chat");
		bar = print(player.actionBar(), bar, "action bar");
		List<String> events = server.overworld().journal();
		// The journal count is advanced in place as each entry is printed.
		for (; journal < events.size(); journal++) System.out.println("  " + events.get(journal));
		client.mc().getSoundManager().take().forEach(s -> System.out.println("  heard " + s));
		List<RimuNet.Sent> sent = RimuNet.sent();
		// Same forward read over the sent packets, keeping the count in the field.
		for (; packets < sent.size(); packets++) {
			RimuNet.Sent p = sent.get(packets);
			System.out.println("  packet " + p.packet().id() + " to " + p.player().getScoreboardName() + " (" + p.bytes() + " bytes)");
		}
		long now = server.overworld().blockChanges();
		// Only a non-zero difference is printed, but the baseline moves either way.
		if (now != blocks) System.out.println("  blocks changed: " + (now - blocks));
		blocks = now;
	}

	/**
	 * Prints entries from index from to the end and returns the size: from 3 with 5 entries prints
	 * 3 and 4 and returns 5. If the list is shorter than from, nothing prints and the count drops
	 * to its size.
	 */
	private static int print(List<Component> lines, int from, String where) {
		for (int i = from; i < lines.size(); i++) System.out.println("  " + where + ": " + lines.get(i).getString());
		return lines.size();
	}
}
