// Stand-in for Minecraft 1.21.1's ServerPlayer: a connected player on the server, with a game mode, a
// permission level from the server's operator list, and the chat and action-bar lines the client was sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player implements CommandSource {
	public final MinecraftServer server;
	public ServerGamePacketListenerImpl connection;
	private GameType gameMode = GameType.SURVIVAL;
	private final List<Component> chat = new ArrayList<>();
	private final List<Component> actionBar = new ArrayList<>();

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, profile);
		this.server = server;
		this.connection = new ServerGamePacketListenerImpl();
	}

	public MinecraftServer getServer() {
		return server;
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	public int getPermissionLevel() {
		return server.getProfilePermissions(getGameProfile());
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, getPermissionLevel(), getName(), server);
	}

	@Override
	public void sendSystemMessage(Component message) {
		chat.add(message);
	}

	/** Shows a message in chat, or above the hotbar when toActionBar is set. */
	public void displayClientMessage(Component message, boolean toActionBar) {
		(toActionBar ? actionBar : chat).add(message);
	}

	/** Every chat line this player was sent, oldest first (the stand-in's record). */
	public List<Component> chat() {
		return chat;
	}

	/** Every action-bar line this player was sent, oldest first (the stand-in's record). */
	public List<Component> actionBar() {
		return actionBar;
	}

	@Override
	public void teleportTo(double x, double y, double z) {
		super.teleportTo(x, y, z);
		level().loadChunksAround(x, z, 10);
	}

	@Override
	public void tick() {
		super.tick();
		level().loadChunksAround(getX(), getZ(), 10);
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
