// Stand-in for NeoForge 1.21.1's ServerStoppedEvent: posted once the server has stopped.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
