// Stand-in for NeoForge 21.1's InputEvent: mouse buttons as the game gets them. A cancelled
// MouseButton.Pre keeps the click from the game.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
	public abstract static class MouseButton extends InputEvent {
		private final int button;
		private final int action;

		protected MouseButton(int button, int action) {
			this.button = button;
			this.action = action;
		}

		public int getButton() { return button; }

		public int getAction() { return action; }

		public static class Pre extends MouseButton implements ICancellableEvent {
			public Pre(int button, int action) {
				super(button, action);
			}
		}
	}
}
