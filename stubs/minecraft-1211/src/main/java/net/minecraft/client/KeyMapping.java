// Stand-in for Minecraft 1.21.1's KeyMapping: a named binding of a key in a category. Made
// mappings are filed by name and by key; presses reach them through click and set, and
// isDown/consumeClick answer from that.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
	private static final Map<String, KeyMapping> ALL = new HashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

	private final String category;
	private InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this.category = category;
		this.key = type.getOrCreate(keyCode);
		synchronized (ALL) {
			KeyMapping old = ALL.put(name, this);
			if (old != null) unfile(old);
			MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
		}
	}

	private static void unfile(KeyMapping mapping) {
		List<KeyMapping> on = MAP.get(mapping.key);
		if (on != null) on.remove(mapping);
	}

	/** A press of this key: one click for each mapping on it. */
	public static void click(InputConstants.Key key) {
		synchronized (ALL) {
			for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
		}
	}

	/** The key went down or up. */
	public static void set(InputConstants.Key key, boolean down) {
		synchronized (ALL) {
			for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.isDown = down;
		}
	}

	public static void releaseAll() {
		synchronized (ALL) {
			for (KeyMapping mapping : ALL.values()) {
				mapping.isDown = false;
				mapping.clickCount = 0;
			}
		}
	}

	/** Refiles every mapping under its current key. */
	public static void resetMapping() {
		synchronized (ALL) {
			MAP.clear();
			for (KeyMapping mapping : ALL.values()) MAP.computeIfAbsent(mapping.key, k -> new ArrayList<>()).add(mapping);
		}
	}

	public boolean isDown() { return isDown; }

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public String getCategory() { return category; }

	public void setKey(InputConstants.Key key) {
		synchronized (ALL) {
			unfile(this);
			this.key = key;
			MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
		}
	}

	public Component getTranslatedKeyMessage() { return key.getDisplayName(); }
}
