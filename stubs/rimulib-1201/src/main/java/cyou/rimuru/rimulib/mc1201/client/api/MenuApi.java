// Stand-in for Rimulib's MenuApi (1.20.1): lets mods take keys while the skill menu is open.
package cyou.rimuru.rimulib.mc1201.client.api;

import cyou.rimuru.rimulib.mc1201.client.magic.WhiteSpace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MenuApi {
  /** Takes a GLFW key code; true when it used the key, false to leave it to the menu. */
  @FunctionalInterface
  public interface KeyHandler {
    boolean key(int glfwKey);
  }

  private static final List<KeyHandler> KEYS = new CopyOnWriteArrayList<>();

  private MenuApi() {}

  public static void onKey(KeyHandler handler) {
    KEYS.add(handler);
  }

  /** True while the menu is open and taking input. */
  public static boolean capturesInput() {
    return WhiteSpace.openSet() != null;
  }

  /** Offers a key pressed in the menu to the handlers, in order, until one uses it. */
  public static boolean key(int glfwKey) {
    for (KeyHandler handler : KEYS) if (handler.key(glfwKey)) return true;
    return false;
  }
}
