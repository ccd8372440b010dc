// Stand-in for Minecraft 1.21.1's MinecraftServer: one overworld, the player list, the commands (the
// command tree is built through NeoForge's RegisterCommandsEvent when the server starts), and a tick
// that posts ServerTickEvent.Pre, ticks the level, then posts ServerTickEvent.Post.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource {
	private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

	private final ServerLevel overworld;
	private final PlayerList playerList;
	private final Commands commands = new Commands();
	private boolean running;

	/** Creates the level and the command tree, then posts ServerStartingEvent. */
	public MinecraftServer() {
		this.overworld = new ServerLevel(this, Level.OVERWORLD);
		this.playerList = new PlayerList(this);
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
		running = true;
		NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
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
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
		overworld.tick(() -> true);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	/** Stops: posts ServerStoppingEvent, then ServerStoppedEvent once stopped. */
	public void halt() {
		if (running) {
			NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
			running = false;
			NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
		}
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, Vec3.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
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
