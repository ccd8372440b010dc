// Stand-in for Forge's IEventBus: typed listeners by priority, and post.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
  /** A listener for the event type its lambda or method reference takes, at NORMAL priority. */
  <T extends Event> void addListener(Consumer<T> consumer);

  /** A listener for the event type its lambda or method reference takes, at this priority. */
  <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

  /** Hands the event to every listener of its type, by priority; true when it ends canceled. */
  boolean post(Event event);
}
