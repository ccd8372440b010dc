/*
 * Bootstraps the mod under NeoForge in two stages: the constructor attaches sound and block
 * registration plus setup listeners to the mod bus, and setup() later does the one-time wiring.
 * Both common setup (queued through enqueueWork) and client setup lead to setup(), so the armed
 * flag and the class lock make whichever call comes second return at once. setup() registers with
 * Rimulib, declares the payload channels, binds the custom-star receiver, subscribes tick and
 * command listeners on the game bus, tries the StarBridge install and, on the physical client,
 * installs the client visuals. Each server tick advances HyperionSpell before HyperionStars.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.Rimulib;
import cyou.rimuru.rimulib.mc1211.net.RimuNet;

import dev.ss22.hyperion.mc1211n.client.HyperionClient;
import dev.ss22.hyperion.mc1211n.net.CustomStarPayload;
import dev.ss22.hyperion.mc1211n.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionStarLockPayload;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entry for NeoForge.
 * <p>
 * Registers sounds and blocks on the mod bus, then runs a one-time setup
 * (common setup, and client setup on the client) that registers the mod with
 * Rimulib, declares the network channels, hooks server ticks and commands, and
 * joins the Stellar Remote bridge.
 * <p>
 * The mod id is namespaced ({@code shooting_star_ss22}) and registrations use
 * {@link #id(String)}.
 */
@Mod(HyperionMod.MOD_ID)
public final class HyperionMod {
	public static final String MOD_ID = "shooting_star_ss22";
	/** Logger name keeps the short in-game identity; the full id is used for {@link #id(String)}. */
	public static final Logger LOG = LoggerFactory.getLogger("SS-22 Hyperion");

	/**
	 * Set once StarBridge.install() has thrown; join() then never retries for the rest of the
	 * process.
	 */
	private static boolean failed;
	/**
	 * Only read and written inside the synchronized setup(), so exactly one caller does the
	 * wiring.
	 */
	private static boolean armed;
	/** NeoForge mod bus, handed in at construction. */
	private static IEventBus MOD_BUS;
	/** Physical-client flag from the constructor's {@link Dist}. */
	private static boolean client;

	/** Namespaced registry id. */
	public static ResourceLocation id(String path) {
		// For example, id("hyperion_mark") yields shooting_star_ss22:hyperion_mark.
		return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
	}

	@SuppressWarnings("removal")
	public HyperionMod(IEventBus bus, ModContainer container, Dist dist) {
		// Kept in statics because setup() runs later from static listeners.
		MOD_BUS = bus;
		client = dist.isClient();
		// The registration listeners must be on the mod bus before NeoForge fires its registry
		// events, so they are attached here rather than in setup().
		HyperionSounds.register(bus);
		HyperionBlocks.register(bus);
		bus.addListener(HyperionMod::commonSetup);
		if (client) {
			bus.addListener(HyperionMod::clientSetup);
		}
	}

	private static void commonSetup(FMLCommonSetupEvent event) {
		// Deferred to the main thread after the parallel setup phase, whereas clientSetup calls
		// setup() directly, so either may arrive first.
		event.enqueueWork(HyperionMod::setup);
	}

	private static void clientSetup(FMLClientSetupEvent event) {
		setup();
	}

	private static void serverTick(ServerTickEvent.Post post) {
		HyperionSpell.tickAll();
		HyperionStars.tickAll();
	}

	/** Drops the live strikes when the server stops, so none outlives its level. */
	private static void serverStopped(ServerStoppedEvent event) {
		HyperionSpell.clear();
	}

	private static void commands(RegisterCommandsEvent event) {
		// The commands receive the config directory, and the predicate requires permission level
		// 2.
		HyperionCommand.register(event.getDispatcher(), FMLPaths.CONFIGDIR.get().toFile(),
				req -> req.hasPermission(2));
	}

	private static synchronized void setup() {
		if (armed) {
			return;
		}
		armed = true;
		Rimulib.register(MOD_ID, HyperionMod.class);
		HyperionSounds.bootstrap();
		// Channels are declared before the receiver is bound.
		RimuNet.s2c(HyperionFxPayload.PACKET);
		RimuNet.s2c(HyperionStarLockPayload.PACKET);
		RimuNet.c2s(CustomStarPayload.PACKET);
		RimuNet.s2c(CustomStarSyncPayload.PACKET);
		// The client sends a star sheet; the server records it under the sender's UUID and answers
		// with the resulting star list.
		RimuNet.receive(CustomStarPayload.PACKET, (payload, ctx) -> {
			ServerPlayer player = ctx.player();
			java.util.List<CustomStar> stars = HyperionStars.own(player.getUUID(), payload.sheet());
			// The reply is skipped, not failed, when the client has not registered the sync
			// channel.
			if (RimuNet.canSend(player, CustomStarSyncPayload.PACKET))
				RimuNet.send(player, new CustomStarSyncPayload(CustomStarPayload.of(stars)));
		});
		// These go on the game bus, not the mod bus, since ticks and command registration are game
		// events.
		NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, HyperionMod::serverTick);
		NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, HyperionMod::commands);
		NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, HyperionMod::serverStopped);
		// A bridge failure is absorbed inside join(), so setup continues to the client visuals
		// either way.
		join();
		if (client) {
			// Catching Throwable also covers linkage errors from client classes; the failure only
			// costs the visuals and is logged as a warning.
			try {
				dev.ss22.hyperion.mc1211n.client.HyperionClient.install();
			} catch (Throwable t) {
				LOG.warn("SS-22 Hyperion couldn't hook its visuals; strikes still happen without a show.", t);
			}
		}
	}

	/** Installs the Stellar Remote bridge once; a missing dependency quietly
	 * disables it, any other failure is logged and recorded. */
	private static synchronized void join() {
		// Skipping when already installed or after a failure makes join() safe to call more than
		// once.
		if (StarBridge.installed() || failed) {
			return;
		}
		try {
			StarBridge.install();
		} catch (Throwable t) {
			// A missing dependency disables the bridge without logging and without setting
			// StarBridge.problem.
			if (t instanceof NoClassDefFoundError || t instanceof ClassNotFoundException) {
				failed = true;
				return;
			}
			LOG.error("SS-22 Hyperion could not join the Stellar Remote; the skill stays disabled. See the log.", t);
			// Any other failure leaves its text in StarBridge.problem besides the error log.
			StarBridge.problem = t.toString();
			failed = true;
			return;
		}
		LOG.info("SS-22 Hyperion armed its sound set ({} cues).", 10);
	}
}
