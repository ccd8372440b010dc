// Stand-in for Minecraft 1.21.1's InputConstants: keys by type and code, with their names
// ("key.keyboard.m") and display names, looked up by name or made by code.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
	private static final Map<String, Key> BY_NAME = new HashMap<>();

	private InputConstants() {
	}

	/** The key with this name; throws for a name no key has. */
	public static Key getKey(String name) {
		Key key = BY_NAME.get(name);
		if (key == null) {
			// Every keyboard key is named by its code, so looking the codes over fills the table.
			for (int code = 32; code < 349; code++) Type.KEYSYM.getOrCreate(code);
			for (int button = 0; button < 8; button++) Type.MOUSE.getOrCreate(button);
			key = BY_NAME.get(name);
		}
		if (key == null) throw new IllegalArgumentException("Unknown key name: " + name);
		return key;
	}

	public enum Type {
		KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

		private final String prefix;
		private final Map<Integer, Key> keys = new HashMap<>();

		Type(String prefix) {
			this.prefix = prefix;
		}

		public Key getOrCreate(int code) {
			synchronized (InputConstants.class) {
				Key key = keys.get(code);
				if (key == null) {
					key = new Key(this, prefix + "." + name(this, code));
					keys.put(code, key);
					BY_NAME.put(key.getName(), key);
				}
				return key;
			}
		}

		private static String name(Type type, int code) {
			if (code < 0) return "unknown";
			if (type == MOUSE) return switch (code) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> String.valueOf(code + 1); };
			if (type == SCANCODE) return String.valueOf(code);
			if (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9') return String.valueOf((char) Character.toLowerCase(code));
			if (code >= 290 && code <= 314) return "f" + (code - 289);
			return switch (code) {
				case 32 -> "space"; case 45 -> "minus"; case 46 -> "period"; case 256 -> "escape";
				case 257 -> "enter"; case 258 -> "tab"; case 259 -> "backspace"; case 262 -> "right";
				case 263 -> "left"; case 264 -> "down"; case 265 -> "up";
				default -> "code." + code;
			};
		}
	}

	public static final class Key {
		private final Type type;
		private final String name;

		Key(Type type, String name) {
			this.type = type;
			this.name = name;
		}

		public String getName() { return name; }

		/** Letters, digits and function keys show as themselves; other keys by their translated name. */
		public Component getDisplayName() {
			String tail = name.substring(name.lastIndexOf('.') + 1);
			if (type == Type.KEYSYM && (tail.length() == 1 || tail.matches("f\\d+")))
				return Component.literal(tail.toUpperCase(java.util.Locale.ROOT));
			return Component.translatable(name);
		}

		@Override public String toString() { return name; }
	}
}
