// Stand-in for Rimulib's MenuApi (1.21.1): key handlers for the skill menu, which get each key press
// (a GLFW code) while the menu is open, in the order they were added, until one takes it.
package cyou.rimuru.rimulib.mc1211.client.api;

import cyou.rimuru.rimulib.mc1211.client.magic.WhiteSpace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuApi {
	@FunctionalInterface
	public interface KeyHandler {
		boolean key(int keyCode);
	}

	private static final List<KeyHandler> KEYS = new CopyOnWriteArrayList<>();

	private MenuApi() {
	}

	public static void onKey(KeyHandler handler) {
		KEYS.add(handler);
	}

	/** Whether the menu is up and taking the keyboard. */
	public static boolean capturesInput() {
		return WhiteSpace.openSet() != null;
	}

	/** A key pressed in the menu; true when a handler took it. */
	public static boolean key(int keyCode) {
		for (KeyHandler handler : KEYS) if (handler.key(keyCode)) return true;
		return false;
	}
}
