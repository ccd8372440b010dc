/*
 * Wraps a CustomStarPayload under its own packet id and reuses that class's sheet encoding. Both
 * packets therefore share one byte layout and the same 16-star cap.
 */
package dev.ss22.hyperion.mc1211n.net;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The star sheet sync payload. A {@code null} config is replaced by an empty sheet.
 */
public final class CustomStarSyncPayload {

    /** Wire id {@code shooting_star_ss22:custom_star_sync}. */
    public static final RimuPacket<CustomStarSyncPayload> PACKET = RimuPacket.of(
            ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "custom_star_sync"),
            CustomStarSyncPayload.class, CustomStarSyncPayload::write, CustomStarSyncPayload::read);

    private final CustomStarPayload config;

    public CustomStarSyncPayload(CustomStarPayload config) {
        // Substituting an empty payload means config() and write never see null.
        this.config = config == null ? CustomStarPayload.of(null) : config;
    }

    public CustomStarPayload config() {
        return config;
    }

    private void write(FriendlyByteBuf buf) {
        CustomStarPayload.writeSheet(buf, config.stars());
    }

    private static CustomStarSyncPayload read(FriendlyByteBuf buf) {
        // Decoding goes through readSheet, so the wrapped stars are already capped at 16 and
        // normalised.
        return new CustomStarSyncPayload(CustomStarPayload.of(CustomStarPayload.readSheet(buf)));
    }
}
