// Stand-in for NeoForge 1.21.1's ServerTickEvent: posted on the game bus after (Post) each server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
	public static class Post extends ServerTickEvent {
	}
}
