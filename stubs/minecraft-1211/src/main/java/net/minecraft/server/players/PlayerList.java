// Stand-in for Minecraft 1.21.1's PlayerList: the players on the server and the operator list.
// placeNewPlayer(profile) is the stand-in's own join: the player appears at the world spawn with a client
// holding every channel, and NeoForge's PlayerLoggedInEvent is posted.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Map<UUID, Integer> ops = new HashMap<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public ServerPlayer placeNewPlayer(GameProfile profile) {
		ServerLevel level = server.overworld();
		ServerPlayer player = new ServerPlayer(server, level, profile);
		BlockPos spawn = level.getSharedSpawnPos();
		player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
		players.add(player);
		level.addNewPlayer(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	public void op(GameProfile profile) {
		ops.put(profile.getId(), server.getOperatorUserPermissionLevel());
	}

	public boolean isOp(GameProfile profile) {
		return ops.containsKey(profile.getId());
	}

	int opLevel(GameProfile profile) {
		return ops.getOrDefault(profile.getId(), 0);
	}

	/** The permission level of a profile: its operator level, else 0. */
	public int permissionLevel(GameProfile profile) {
		return opLevel(profile);
	}
}
