/*
 * Pairs a star number with an id and encodes them as a varint followed by a string of at most 16
 * characters.
 */
package dev.ss22.hyperion.mc1211n.net;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The star lock: a star number and its id; a {@code null} id is sent as empty.
 */
public record HyperionStarLockPayload(int star, String id) {

    public static final RimuPacket<HyperionStarLockPayload> PACKET = RimuPacket.of(
            ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "star_lock"),
            HyperionStarLockPayload.class,
            HyperionStarLockPayload::write,
            HyperionStarLockPayload::read);

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(star);
        // Sending null as empty means the receiver always gets a string and cannot tell a null id
        // from an empty one.
        buf.writeUtf(id == null ? "" : id, 16);
    }

    private static HyperionStarLockPayload read(FriendlyByteBuf buf) {
        // The 16-character read limit matches the write limit above.
        return new HyperionStarLockPayload(buf.readVarInt(), buf.readUtf(16));
    }
}
