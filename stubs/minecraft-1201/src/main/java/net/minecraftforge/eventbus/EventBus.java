// Stand-in for Forge's EventBus: a small bus. A listener added as a lambda or method reference names
// no event type the bus can read, so the bus learns it on post: a listener that takes some other
// event type fails its own argument cast before its body runs, which the bus tells from an error
// thrown inside the body by where the ClassCastException stands (the lambda's bridge frame is hidden,
// so the top frame is the bus's own deliver). What it learns is kept per listener and event class.
package net.minecraftforge.eventbus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class EventBus implements IEventBus {
  private final List<Listener> listeners = new ArrayList<>();

  private static final class Listener {
    final EventPriority priority;
    final Consumer<Event> consumer;
    final Map<Class<?>, Boolean> takes = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    Listener(EventPriority priority, Consumer<?> consumer) {
      this.priority = priority;
      this.consumer = (Consumer<Event>) consumer;
    }
  }

  @Override
  public <T extends Event> void addListener(Consumer<T> consumer) {
    addListener(EventPriority.NORMAL, consumer);
  }

  @Override
  public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
    add(new Listener(priority, consumer));
  }

  private synchronized void add(Listener listener) {
    listeners.add(listener);
    // Stable sort: equal priorities keep the order they were added in.
    listeners.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
  }

  @Override
  public boolean post(Event event) {
    List<Listener> snapshot;
    synchronized (this) {
      snapshot = List.copyOf(listeners);
    }
    for (Listener l : snapshot) {
      if (event.isCanceled()) continue;
      Boolean known = l.takes.get(event.getClass());
      if (Boolean.FALSE.equals(known)) continue;
      try {
        deliver(l.consumer, event);
        if (known == null) l.takes.put(event.getClass(), true);
      } catch (ClassCastException e) {
        StackTraceElement[] at = e.getStackTrace();
        // An exception without a trace (the JVM's fast throw) can only be the cast, never the body's.
        boolean wrongType = known == null && (at.length == 0
            || at[0].getClassName().equals(EventBus.class.getName()) && at[0].getMethodName().equals("deliver"));
        if (!wrongType) throw e;
        l.takes.put(event.getClass(), false);
      }
    }
    return event.isCanceled();
  }

  private static void deliver(Consumer<Event> consumer, Event event) {
    consumer.accept(event);
  }
}
