// Stand-in for Rimulib's RimuNetClient (1.21.1), the client side of its networking: typed receive
// handlers for server-to-client channels, and sends to the server. Logging in links this client to its
// player's connection: the client has the channels it has receivers for (the connection's channels), and
// what the server sends (RimuNet's toClient hook, decoded by the packet's reader) goes to the receiver,
// off the client thread, with a context whose client() runs work on the client thread.
package cyou.rimuru.rimulib.mc1211.client.net;

import cyou.rimuru.rimulib.mc1211.client.RimulibClient;
import cyou.rimuru.rimulib.mc1211.net.RimuNet;
import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RimuNetClient {
	/** Handles one payload from the server. */
	@FunctionalInterface
	public interface Handler<T> {
		void handle(T payload, Ctx context);
	}

	/** Where a payload arrived: the client, whose execute runs work on its thread. */
	public interface Ctx {
		Minecraft client();
	}

	private static final Map<ResourceLocation, Handler<?>> HANDLERS = new ConcurrentHashMap<>();
	private static volatile ServerPlayer linked;

	static {
		RimulibClient.hook();
	}

	private RimuNetClient() {
	}

	public static <T> void receive(RimuPacket<T> packet, Handler<T> handler) {
		HANDLERS.put(packet.id(), handler);
	}

	/** True while connected to a server that registered the channel client-to-server. */
	public static boolean canSend(RimuPacket<?> packet) {
		return linked != null && RimuNet.clientToServer().get(packet.id()) == packet;
	}

	/** Sends a payload to the server on the client-to-server channel of its class. */
	public static void sendToServer(Object payload) {
		ServerPlayer player = linked;
		if (player == null) throw new IllegalStateException("Not connected to a server");
		RimuNet.fromClient(player, payload);
	}

	/** Links this client to the server player it logged in as: it has the channels it has receivers for. */
	public static void connect(LocalPlayer player) {
		ServerPlayer server = player.serverPlayer();
		linked = server;
		if (server.connection != null) server.connection.setChannels(HANDLERS.keySet());
		RimuNet.toClient = RimuNetClient::arrive;
	}

	/** A payload the server sent, already decoded: handed to this channel's receiver, off the client thread. */
	@SuppressWarnings("unchecked")
	private static void arrive(ServerPlayer to, Object payload) {
		if (to != linked) return;
		for (RimuPacket<?> packet : RimuNet.serverToClient().values()) {
			if (packet.type() != payload.getClass()) continue;
			Handler<Object> handler = (Handler<Object>) HANDLERS.get(packet.id());
			if (handler != null) handler.handle(payload, Minecraft::getInstance);
			return;
		}
	}

	public static void disconnect() {
		linked = null;
		RimuNet.toClient = null;
	}
}
