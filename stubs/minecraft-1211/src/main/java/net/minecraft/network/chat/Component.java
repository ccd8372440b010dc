// Stand-in for Minecraft 1.21.1's Component: chat text, literal or translated through the lang files.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public interface Component extends Message {
	/** The plain text, translated and with its arguments filled in. */
	@Override
	String getString();

	static MutableComponent literal(String text) {
		return new MutableComponent(null, text, new Object[0]);
	}

	static MutableComponent translatable(String key) {
		return new MutableComponent(key, null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(key, null, args == null ? new Object[0] : args.clone());
	}

	static MutableComponent empty() {
		return literal("");
	}
}
