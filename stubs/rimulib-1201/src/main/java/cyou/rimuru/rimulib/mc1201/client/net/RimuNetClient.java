// Stand-in for Rimulib's RimuNetClient (1.20.1), the client side of its networking: handlers for
// server-to-client channels, called with a context whose client runs work on the client thread,
// and sends to the server. connect() links the client to its player's connection on the server
// (RimuNet): the server's bytes are decoded with the channel's reader and handed to the handler;
// what the client sends is passed to RimuNet, which encodes, decodes and handles it there. The link
// is made as the client logs in (before the mods hear of it) and dropped as it logs out.
package cyou.rimuru.rimulib.mc1201.client.net;

import cyou.rimuru.rimulib.mc1201.net.RimuNet;
import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

public final class RimuNetClient {
  /** Handles one payload from the server. */
  @FunctionalInterface
  public interface Handler<T> {
    void handle(T payload, Ctx ctx);
  }

  /** Where a payload is handled: the client, whose execute runs work on its thread. */
  public interface Ctx {
    Minecraft client();
  }

  private static final Map<ResourceLocation, Handler<?>> HANDLERS = new ConcurrentHashMap<>();
  private static volatile ServerPlayer connection;

  static {
    // The connection is up before the game tells mods of the login, and down after the logout.
    MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
        (ClientPlayerNetworkEvent.LoggingIn event) -> connect(event.getPlayer().server()));
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ClientPlayerNetworkEvent.LoggingOut event) -> disconnect());
  }

  private RimuNetClient() {}

  public static <T> void receive(RimuPacket<T> packet, Handler<T> handler) {
    HANDLERS.put(packet.id(), handler);
  }

  /** True while connected to a server that takes the channel. */
  public static boolean canSend(RimuPacket<?> packet) {
    return connection != null && RimuNet.c2sRegistered(packet.id());
  }

  /** Sends a payload to the server on the client-to-server channel of its class. */
  public static void sendToServer(Object payload) {
    ServerPlayer player = connection;
    if (player == null) throw new IllegalStateException("Not connected to a server");
    if (!RimuNet.fromClient(player, payload)) {
      throw new IllegalArgumentException("The server takes no " + payload.getClass().getName());
    }
  }

  /** Links the client to its player's connection on the server. */
  private static void connect(ServerPlayer player) {
    connection = player;
    RimuNet.connect(player, new RimuNet.Client() {
      @Override
      public boolean accepts(ResourceLocation channel) {
        return HANDLERS.containsKey(channel);
      }

      @Override
      public void deliver(ResourceLocation channel, FriendlyByteBuf bytes) {
        arrive(channel, bytes);
      }
    });
  }

  /** Drops the link. */
  private static void disconnect() {
    ServerPlayer player = connection;
    connection = null;
    if (player != null) RimuNet.connect(player, null);
  }

  @SuppressWarnings("unchecked")
  private static void arrive(ResourceLocation channel, FriendlyByteBuf bytes) {
    RimuPacket<Object> packet = (RimuPacket<Object>) RimuNet.s2cPacket(channel);
    Handler<Object> handler = (Handler<Object>) HANDLERS.get(channel);
    if (packet == null || handler == null) return;
    Object payload = packet.decode(bytes);
    handler.handle(payload, Minecraft::m_91087_);
  }
}
