// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, where, with which permission
// level, and where its feedback goes (successes to the source and, when logged, to the other operators).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
	private final CommandSource source;
	private final Vec3 position;
	private final ServerLevel level;
	private final int permissionLevel;
	private final String textName;
	private final Component displayName;
	private final MinecraftServer server;
	private final Entity entity;

	public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
			String textName, Component displayName, MinecraftServer server, Entity entity) {
		this.source = source;
		this.position = position;
		this.level = level;
		this.permissionLevel = permissionLevel;
		this.textName = textName;
		this.displayName = displayName;
		this.server = server;
		this.entity = entity;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public Entity getEntity() {
		return entity;
	}

	/** The player running the command, or null. */
	public ServerPlayer getPlayer() {
		return entity instanceof ServerPlayer p ? p : null;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public Component getDisplayName() {
		return displayName;
	}

	public void sendSystemMessage(Component message) {
		source.sendSystemMessage(message);
	}

	/** Feedback for a success; a logged one also goes, as "[name: message]", to the other operators. */
	public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
		boolean tell = source.acceptsSuccess();
		boolean inform = allowLogging && source.shouldInformAdmins();
		if (!tell && !inform) {
			return;
		}
		Component text = message.get();
		if (tell) {
			source.sendSystemMessage(text);
		}
		if (inform) {
			Component admin = Component.translatable("chat.type.admin", displayName, text)
					.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
			for (ServerPlayer p : server.getPlayerList().getPlayers()) {
				if (p != source && server.getPlayerList().isOp(p.getGameProfile())) {
					p.sendSystemMessage(admin);
				}
			}
			if (source != server) {
				server.sendSystemMessage(admin);
			}
		}
	}

	public void sendFailure(Component message) {
		if (source.acceptsFailure()) {
			source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
		}
	}
}
