// Stand-in for Rimulib's RimuNet (1.20.1), the server side of its networking: channels registered per
// direction, typed receive handlers, and sends that encode through the packet's writer. A client is
// linked to its player's connection through connect(); it names the channels it accepts and takes the
// encoded bytes (the client side decodes them with the packet's reader), and what it sends the server
// comes in through fromClient(), encoded and decoded the same way, to the receive handler. Every send
// is told to onSend, for the start to print.
package cyou.rimuru.rimulib.mc1201.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RimuNet {
  private RimuNet() {}

  /** Handles one payload that arrived from a player's client. */
  @FunctionalInterface
  public interface Handler<T> {
    void handle(T payload, Ctx ctx);
  }

  /** Where a payload came from. */
  public interface Ctx {
    ServerPlayer player();
  }

  /** A player's client, as the server's connection sees it (the stand-in's own link). */
  public interface Client {
    /** Whether the client takes this channel. */
    boolean accepts(ResourceLocation channel);

    /** Takes a packet's bytes. */
    void deliver(ResourceLocation channel, FriendlyByteBuf bytes);
  }

  /** One packet sent to a player: its channel, payload, size, and whether a client took it. */
  public record Sent(ServerPlayer player, ResourceLocation channel, Object payload, int bytes, boolean delivered) {}

  private static final Map<ResourceLocation, RimuPacket<?>> S2C = new HashMap<>();
  private static final Map<ResourceLocation, RimuPacket<?>> C2S = new HashMap<>();
  private static final Map<ResourceLocation, Handler<?>> HANDLERS = new HashMap<>();
  private static final Map<UUID, Client> CLIENTS = new HashMap<>();
  /** Told of every send (the start prints them). */
  public static Consumer<Sent> onSend = sent -> {};

  /** Registers a server-to-client channel. */
  public static synchronized void s2c(RimuPacket<?> packet) {
    S2C.put(packet.id(), packet);
  }

  /** Registers a client-to-server channel. */
  public static synchronized void c2s(RimuPacket<?> packet) {
    C2S.put(packet.id(), packet);
  }

  /** The server's handler for a client-to-server channel. */
  public static synchronized <T> void receive(RimuPacket<T> packet, Handler<T> handler) {
    HANDLERS.put(packet.id(), handler);
  }

  /** A registered server-to-client packet, by channel (for the client side to decode with). */
  public static synchronized RimuPacket<?> s2cPacket(ResourceLocation channel) {
    return S2C.get(channel);
  }

  /** Whether a client-to-server channel is registered (for the client side's canSend). */
  public static synchronized boolean c2sRegistered(ResourceLocation channel) {
    return C2S.containsKey(channel);
  }

  /** Links a player's client to the server; null unlinks it. */
  public static synchronized void connect(ServerPlayer player, Client client) {
    if (client == null) CLIENTS.remove(player.m_20148_());
    else CLIENTS.put(player.m_20148_(), client);
  }

  /** True once the channel is registered server-to-client and the player's client accepts it. */
  public static synchronized boolean canSend(ServerPlayer player, RimuPacket<?> packet) {
    Client client = CLIENTS.get(player.m_20148_());
    return S2C.containsKey(packet.id()) && client != null && client.accepts(packet.id());
  }

  /** Sends a payload to the player's client on the server-to-client channel of its class. */
  public static void send(ServerPlayer player, Object payload) {
    RimuPacket<?> packet;
    Client client;
    synchronized (RimuNet.class) {
      packet = byType(S2C, payload.getClass());
      client = CLIENTS.get(player.m_20148_());
    }
    if (packet == null) throw new IllegalArgumentException("No server-to-client channel for " + payload.getClass().getName());
    FriendlyByteBuf buf = packet.encode(payload);
    boolean delivered = client != null && client.accepts(packet.id());
    Sent sent = new Sent(player, packet.id(), payload, buf.readableBytes(), delivered);
    onSend.accept(sent);
    if (delivered) client.deliver(packet.id(), buf);
  }

  /**
   * A payload from the player's client: encoded with its packet's writer, decoded with its reader, and
   * handed to the server's handler with the player as the context. False when the channel is not
   * registered client-to-server or nothing handles it.
   */
  @SuppressWarnings("unchecked")
  public static boolean fromClient(ServerPlayer player, Object payload) {
    RimuPacket<Object> packet;
    Handler<Object> handler;
    synchronized (RimuNet.class) {
      packet = (RimuPacket<Object>) byType(C2S, payload.getClass());
      handler = packet == null ? null : (Handler<Object>) HANDLERS.get(packet.id());
    }
    if (handler == null) return false;
    Object decoded = packet.decode(packet.encode(payload));
    handler.handle(decoded, () -> player);
    return true;
  }

  private static RimuPacket<?> byType(Map<ResourceLocation, RimuPacket<?>> channels, Class<?> type) {
    for (RimuPacket<?> p : channels.values()) if (p.type() == type) return p;
    return null;
  }
}
