// Stand-in for Minecraft 1.21.1's MinecraftServer: one overworld, the player list, the commands (the
// command tree is built through NeoForge's RegisterCommandsEvent when the server starts), and a tick
// that ticks the level, then posts ServerTickEvent.Post.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
	private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

	private final ServerLevel overworld;
	private final PlayerList playerList;
	private final Commands commands = new Commands();
	private boolean running;

	/** Creates the level and the command tree. */
	public MinecraftServer() {
		this.overworld = new ServerLevel(Level.OVERWORLD);
		this.playerList = new PlayerList(this);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
		running = true;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Commands getCommands() {
		return commands;
	}

	public int getOperatorUserPermissionLevel() {
		return 4;
	}

	public int getProfilePermissions(GameProfile profile) {
		return playerList.permissionLevel(profile);
	}

	/** One server tick. */
	public void tick() {
		overworld.tick(() -> true);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
	}

	/** Stops, then posts ServerStoppedEvent. */
	public void halt() {
		if (running) {
			running = false;
			NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
		}
	}

	@Override
	public void sendSystemMessage(Component message) {
		LOGGER.info(message.getString());
	}

	@Override
	public boolean acceptsSuccess() {
		return true;
	}

	@Override
	public boolean acceptsFailure() {
		return true;
	}

	@Override
	public boolean shouldInformAdmins() {
		return true;
	}
}
