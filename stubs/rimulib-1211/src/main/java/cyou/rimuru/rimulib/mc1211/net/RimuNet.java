// Stand-in for Rimulib's RimuNet (1.21.1), server side: channels declared server-to-client (s2c) or
// client-to-server (c2s), receivers of client payloads, and sending to a player. Every payload crosses as
// bytes: encoded by its writer and decoded by its reader. What the server sends to a player whose connection
// has the channel is recorded (sent()) and handed, decoded, to the client side's hook (toClient), which the
// stand-in client's RimuNetClient sets; the client side sends to the server through fromClient. Receivers run
// on the calling (server) thread. The library's own channel rimulib:cast carries a player's casts.
package cyou.rimuru.rimulib.mc1211.net;

import cyou.rimuru.rimulib.mc1211.skill.CastRequest;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RimuNet {
	private static final Map<ResourceLocation, RimuPacket<?>> S2C = new HashMap<>();
	private static final Map<ResourceLocation, RimuPacket<?>> C2S = new HashMap<>();
	private static final Map<ResourceLocation, Handler<?>> RECEIVERS = new HashMap<>();
	private static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<>());

	/** Where server-to-client payloads go after decoding: the stand-in client's receiver, or nothing. */
	public static volatile BiConsumer<ServerPlayer, Object> toClient;

	static {
		c2s(CastRequest.PACKET);
		receive(CastRequest.PACKET, (request, ctx) -> SkillSet.cast(ctx.player(), request));
	}

	private RimuNet() {
	}

	public static synchronized void s2c(RimuPacket<?> packet) {
		declare(S2C, packet);
	}

	public static synchronized void c2s(RimuPacket<?> packet) {
		declare(C2S, packet);
	}

	private static void declare(Map<ResourceLocation, RimuPacket<?>> side, RimuPacket<?> packet) {
		RimuPacket<?> old = side.putIfAbsent(packet.id(), packet);
		if (old != null && old != packet) {
			throw new IllegalStateException("Channel " + packet.id() + " is already declared");
		}
	}

	/** Binds the server's receiver of a client-to-server channel. */
	public static synchronized <T> void receive(RimuPacket<T> packet, Handler<T> handler) {
		if (C2S.get(packet.id()) != packet) {
			throw new IllegalStateException("Channel " + packet.id() + " is not declared client-to-server");
		}
		RECEIVERS.put(packet.id(), handler);
	}

	/** Whether the channel is declared server-to-client and the player's client has it. */
	public static synchronized boolean canSend(ServerPlayer player, RimuPacket<?> packet) {
		if (S2C.get(packet.id()) != packet) {
			return false;
		}
		return player.connection != null && player.connection.hasChannel(packet.id());
	}

	/** Sends a payload to one player; refused when its channel is undeclared or the client lacks it. */
	public static void send(ServerPlayer player, Object payload) {
		RimuPacket<?> packet = byType(S2C, payload);
		if (!canSend(player, packet)) {
			throw new IllegalStateException("Payload " + packet.id() + " may not be sent to " + player.getScoreboardName()
					+ ": the client does not have the channel");
		}
		byte[] bytes = encode(packet, payload);
		Object arrived = packet.decode(bytes);
		SENT.add(new Sent(player, packet, arrived, bytes.length));
		BiConsumer<ServerPlayer, Object> sink = toClient;
		if (sink != null) {
			sink.accept(player, arrived);
		}
	}

	/** A payload from a player's client arriving at the server: decoded, then handed to its receiver. */
	@SuppressWarnings("unchecked")
	public static <T> void fromClient(ServerPlayer sender, T payload) {
		RimuPacket<?> packet = byType(C2S, payload);
		Handler<Object> handler;
		synchronized (RimuNet.class) {
			handler = (Handler<Object>) RECEIVERS.get(packet.id());
		}
		if (handler == null) {
			throw new IllegalStateException("No receiver for " + packet.id() + " on the server");
		}
		handler.handle(packet.decode(encode(packet, payload)), new Ctx(sender));
	}

	/** The packet declared on a side for this payload's type. */
	private static synchronized RimuPacket<?> byType(Map<ResourceLocation, RimuPacket<?>> side, Object payload) {
		for (RimuPacket<?> p : side.values()) {
			if (p.type() == payload.getClass()) {
				return p;
			}
		}
		throw new IllegalArgumentException("No channel declared for " + payload.getClass().getName());
	}

	/** The declared server-to-client channels (the client side reads them to know its channels). */
	public static synchronized Map<ResourceLocation, RimuPacket<?>> serverToClient() {
		return Map.copyOf(S2C);
	}

	public static synchronized Map<ResourceLocation, RimuPacket<?>> clientToServer() {
		return Map.copyOf(C2S);
	}

	@SuppressWarnings("unchecked")
	private static <T> byte[] encode(RimuPacket<T> packet, Object payload) {
		return packet.encode((T) payload);
	}

	/** Everything sent to players so far, oldest first (what the stand-in's start prints). */
	public static List<Sent> sent() {
		synchronized (SENT) {
			return List.copyOf(SENT);
		}
	}

	/** One payload sent to one player, as the player's client decoded it, and its size on the wire. */
	public record Sent(ServerPlayer player, RimuPacket<?> packet, Object payload, int bytes) {
	}

	/** Who sent a client payload. */
	public record Ctx(ServerPlayer player) {
	}

	@FunctionalInterface
	public interface Handler<T> {
		void handle(T payload, Ctx ctx);
	}
}
