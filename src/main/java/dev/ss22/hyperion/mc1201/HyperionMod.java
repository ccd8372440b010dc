/*
 * Boots the mod: the constructor hooks sound and block registration and the setup listeners on the
 * mod bus, and whichever of common or client setup arrives first runs setup once, guarded by
 * armed. Setup registers the packets and the custom-star request handler, attaches the server tick
 * and command listeners to the Forge bus, then joins StarBridge and, on the client, installs the
 * visuals. A failed join is recorded in failed and never retried, so the skill stays off for the
 * session.
 */
package dev.ss22.hyperion.mc1201;

import cyou.rimuru.rimulib.mc1201.Rimulib;
import cyou.rimuru.rimulib.mc1201.net.RimuNet;

import dev.ss22.hyperion.mc1201.client.HyperionClient;
import dev.ss22.hyperion.mc1201.net.CustomStarPayload;
import dev.ss22.hyperion.mc1201.net.CustomStarSyncPayload;
import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1201.net.HyperionStarLockPayload;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SS-22 The Hyperion: registers sounds, blocks, packets, the server tick and commands, and joins
 * the Stellar Remote through {@link StarBridge}.
 */
@Mod(HyperionMod.MOD_ID)
public final class HyperionMod {

  /** The mod id. */
  public static final String MOD_ID = "shooting_star_ss22";
  public static final Logger LOG = LoggerFactory.getLogger("SS-22 Hyperion");
  /** Build a resource id in this mod's namespace. */
  public static ResourceLocation id(String path) {
    return new ResourceLocation(MOD_ID, path);
  }

  /**
   * Set once StarBridge.install throws; every later join call then returns early, so a failure is
   * never retried.
   */
  private static boolean failed;
  /**
   * Common setup is queued onto the main thread while client setup runs directly, so setup can be
   * reached twice; this flag and the synchronized modifier let only the first call register
   * anything.
   */
  private static boolean armed;
  private static IEventBus MOD_BUS;

  // Subscribe this mod's sound and block registration and its setup listeners to the mod bus.
  public HyperionMod() {
    var bus = FMLJavaModLoadingContext.get().getModEventBus();
    MOD_BUS = bus;
    HyperionSounds.register(bus);
    HyperionBlocks.register(bus);
    bus.addListener(HyperionMod::commonSetup);
    // Client setup exists only on the client, so a dedicated server arms solely through
    // commonSetup.
    if (FMLEnvironment.dist == Dist.CLIENT) bus.addListener(HyperionMod::clientSetup);
  }

  // Arm on the main thread.
  private static void commonSetup(FMLCommonSetupEvent event) {
    event.enqueueWork(HyperionMod::setup);
  }

  private static void clientSetup(FMLClientSetupEvent event) {
    // Runs setup directly rather than enqueueing it; armed turns whichever setup call comes second
    // into a no-op.
    setup();
  }

  // -------------------------------------------------------------------------------- arm

  private static synchronized void setup() {
    if (armed) return;
    armed = true;

    Rimulib.register(MOD_ID, HyperionMod.class);

    HyperionSounds.bootstrap();

    RimuNet.s2c(HyperionFxPayload.PACKET);
    // Star lock pushes and custom-star sync: a C2S request is answered with the sender's fresh
    // star list.
    RimuNet.s2c(HyperionStarLockPayload.PACKET);
    RimuNet.c2s(CustomStarPayload.PACKET);
    RimuNet.s2c(CustomStarSyncPayload.PACKET);
    // Server side of the custom-star exchange: the submitted sheet is stored through
    // HyperionStars.own and the result is echoed back, but only to a client able to receive the
    // sync packet, so other clients get no reply.
    RimuNet.receive(
        CustomStarPayload.PACKET,
        (payload, ctx) -> {
          ServerPlayer player = ctx.player();
          var result =
              HyperionStars.own(player.m_20148_(), payload.sheet());
          if (RimuNet.canSend(player, CustomStarSyncPayload.PACKET)) {
            RimuNet.send(player, new CustomStarSyncPayload(CustomStarPayload.of(result)));
          }
        });

    MinecraftForge.EVENT_BUS.addListener(HyperionMod::serverTick);
    MinecraftForge.EVENT_BUS.addListener(HyperionMod::commands);
    MinecraftForge.EVENT_BUS.addListener(HyperionMod::serverStopped);

    // Joins after the listeners are attached, so a failed join still leaves ticking and commands
    // in place.
    join();

    if (FMLEnvironment.dist == Dist.CLIENT) {
      try {
        // Catching Throwable, linkage errors included, keeps a visuals failure from aborting setup
        // after the server-side parts are already registered.
        HyperionClient.install();
      } catch (Throwable t) {
        LOG.warn("SS-22 Hyperion couldn't hook its visuals; strikes still happen without a show.", t);
      }
    }
  }

  private static synchronized void join() {
    // Returns early both when the bridge is already in place and after any earlier failure.
    if (StarBridge.installed() || failed) return;
    try {
      StarBridge.install();
    } catch (Throwable t) {
      // A missing class leaves the skill disabled without logging an error.
      if (t instanceof NoClassDefFoundError || t instanceof ClassNotFoundException) {
        failed = true;
        return;
      }
      LOG.error("SS-22 Hyperion could not join the Stellar Remote; the skill stays disabled. See the log.", t);
      // Only this path records the failure text; a missing class returns above and leaves problem
      // untouched.
      StarBridge.problem = t.toString();
      failed = true;
      return;
    }
    LOG.info("SS-22 Hyperion armed its sound set ({} cues).", 11);
  }

  /** Tick every live strike and the stars on the server at the end of each server tick. */
  private static void serverTick(TickEvent.ServerTickEvent event) {
    if (event.phase == TickEvent.Phase.END) {
      // Only the END phase runs, so each list advances once per server tick, with spells ticking
      // before stars.
      HyperionSpell.tickAll();
      HyperionStars.tickAll();
    }
  }

  /** Drop the live strikes when the server stops, so none outlives its level. */
  private static void serverStopped(ServerStoppedEvent event) {
    HyperionSpell.clear();
  }

  /** Register the mod's commands with the config directory, gated to permission level 2. */
  private static void commands(RegisterCommandsEvent event) {
    // The config directory is resolved through FMLPaths at registration time and passed to the
    // commands as a File.
    HyperionCommand.register(
        event.getDispatcher(),
        FMLPaths.CONFIGDIR.get().toFile(),
        source -> source.m_6761_(2));
  }
}
