// Stand-in for Forge's InputEvent: fired on the game bus for raw mouse input, with GLFW codes and
// actions. A canceled MouseButton.Pre keeps the click from the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
  /** A mouse button pressed or released. */
  public abstract static class MouseButton extends InputEvent {
    private final int button;
    private final int action;

    protected MouseButton(int button, int action) {
      this.button = button;
      this.action = action;
    }

    public int getButton() {
      return button;
    }

    public int getAction() {
      return action;
    }

    /** Before the game handles the button; canceling keeps it from the game. */
    public static class Pre extends MouseButton {
      public Pre(int button, int action) {
        super(button, action);
      }
    }
  }
}
