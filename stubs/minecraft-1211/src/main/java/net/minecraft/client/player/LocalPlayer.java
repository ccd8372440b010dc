// Stand-in for Minecraft 1.21.1's LocalPlayer: the client's own player, joined to its player on the
// server: it stands and looks where that player does (synced each tick and frame) and shares its id.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	private final ServerPlayer server;

	public LocalPlayer(ClientLevel level, ServerPlayer server) {
		super(level, server.getGameProfile());
		this.server = server;
		sync();
	}

	/** The player on the server this client plays as. */
	public ServerPlayer serverPlayer() {
		return server;
	}

	/** Takes the server player's place and look. */
	public void sync() {
		setPos(server.getX(), server.getY(), server.getZ());
		setYRot(server.getYRot());
		setXRot(server.getXRot());
	}

	@Override
	public boolean isCreative() {
		return server.isCreative();
	}

	@Override
	public boolean isSpectator() {
		return server.isSpectator();
	}
}
