/*
 * Sends a star slot number and an id string on the star_lock channel: the slot goes first, then
 * the id, with a bound of 16 on both the write and the read.
 */
package dev.ss22.hyperion.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * A star slot and id; a null id is sent as an empty string.
 */
public record HyperionStarLockPayload(int star, String id) {

    public static final RimuPacket<HyperionStarLockPayload> PACKET =
            RimuPacket.of(new ResourceLocation("shooting_star_ss22", "star_lock"),
                    HyperionStarLockPayload.class, HyperionStarLockPayload::write, HyperionStarLockPayload::read);

    private void write(FriendlyByteBuf buf) {
        buf.m_130130_(star);
        buf.m_130072_(id == null ? "" : id, 16);
    }
    private static HyperionStarLockPayload read(FriendlyByteBuf buf) {
        // The id comes back as a non-null string, since the writer never sends null.
        return new HyperionStarLockPayload(buf.m_130242_(), buf.m_130136_(16));
    }
}
