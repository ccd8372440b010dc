// Stand-in for Minecraft 1.21.1's ServerGamePacketListenerImpl: a player's connection, with NeoForge's
// hasChannel telling which payload channels the player's client has registered.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ServerGamePacketListenerImpl {
	/** Null while the client holds the same mods as the server, so every channel. */
	private Set<ResourceLocation> channels;

	public boolean hasChannel(ResourceLocation channel) {
		return channels == null || channels.contains(channel);
	}

	/** The channels the client registered; null for all (the stand-in's own setter). */
	public void setChannels(Set<ResourceLocation> channels) {
		this.channels = channels == null ? null : Set.copyOf(channels);
	}
}
