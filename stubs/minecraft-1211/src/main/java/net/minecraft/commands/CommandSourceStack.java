// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, with which permission level, and
// where its feedback goes (successes to the source and, when logged, to the other operators).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
	private final CommandSource source;
	private final int permissionLevel;
	private final Component displayName;
	private final MinecraftServer server;

	public CommandSourceStack(CommandSource source, int permissionLevel, Component displayName, MinecraftServer server) {
		this.source = source;
		this.permissionLevel = permissionLevel;
		this.displayName = displayName;
		this.server = server;
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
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
