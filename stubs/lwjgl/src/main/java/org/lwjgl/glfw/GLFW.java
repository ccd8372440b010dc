// Stand-in for LWJGL's GLFW bindings: the key codes and key queries the mod calls. There is no
// window here; the stand-in game holds the input state (setContext, setKey) and glfwGetKey
// answers from it.
package org.lwjgl.glfw;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GLFW {
  public static final int GLFW_RELEASE = 0;
  public static final int GLFW_PRESS = 1;

  public static final int GLFW_KEY_SPACE = 32;
  public static final int GLFW_KEY_MINUS = 45;
  public static final int GLFW_KEY_PERIOD = 46;
  public static final int GLFW_KEY_0 = 48;
  public static final int GLFW_KEY_1 = 49;
  public static final int GLFW_KEY_9 = 57;
  public static final int GLFW_KEY_A = 65;
  public static final int GLFW_KEY_M = 77;
  public static final int GLFW_KEY_Z = 90;
  public static final int GLFW_KEY_ESCAPE = 256;
  public static final int GLFW_KEY_ENTER = 257;
  public static final int GLFW_KEY_TAB = 258;
  public static final int GLFW_KEY_BACKSPACE = 259;
  public static final int GLFW_KEY_DOWN = 264;
  public static final int GLFW_KEY_UP = 265;
  public static final int GLFW_MOUSE_BUTTON_4 = 3;

  /** The stand-in game's window handle; 0 while no window (context) exists. */
  private static volatile long context;
  private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

  private GLFW() {}

  public static long glfwGetCurrentContext() {
    return context;
  }

  public static int glfwGetKey(long window, int key) {
    return window != 0L && window == context && DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
  }

  // ---- the stand-in game's side: its window and the keys held on it

  public static void setContext(long window) {
    context = window;
    if (window == 0L) DOWN.clear();
  }

  public static void setKey(int key, boolean down) {
    if (down) DOWN.add(key);
    else DOWN.remove(key);
  }
}
