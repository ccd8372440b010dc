/*
 * Sends a CustomStarPayload's list on the custom_star_sync channel using CustomStarPayload's own
 * writeSheet and readSheet, so both channels share one byte layout. The wrapped config is never
 * null, because a null argument becomes an empty payload.
 */
package dev.ss22.hyperion.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries a {@link CustomStarPayload} list under its own channel.
 */
public final class CustomStarSyncPayload {

    public static final RimuPacket<CustomStarSyncPayload> PACKET =
            RimuPacket.of(new ResourceLocation("shooting_star_ss22", "custom_star_sync"),
                    CustomStarSyncPayload.class, CustomStarSyncPayload::write, CustomStarSyncPayload::read);

    private final CustomStarPayload config;

    public CustomStarSyncPayload(CustomStarPayload config) {
        this.config = config == null ? CustomStarPayload.of(null) : config;
    }

    public CustomStarPayload config() { return config; }

    /**
     * Only the star list goes on the wire, so the 16-entry cap from writeSheet applies here too.
     */
    private void write(FriendlyByteBuf buf) { CustomStarPayload.writeSheet(buf, config.stars()); }

    private static CustomStarSyncPayload read(FriendlyByteBuf buf) {
        return new CustomStarSyncPayload(CustomStarPayload.of(CustomStarPayload.readSheet(buf)));
    }
}
