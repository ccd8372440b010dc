// Stand-in for Forge's ParallelDispatchEvent: a setup event whose enqueued work the loader runs on the
// main thread once every mod has had the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
  private final List<Runnable> queue;

  protected ParallelDispatchEvent(List<Runnable> queue) {
    this.queue = queue;
  }

  public CompletableFuture<Void> enqueueWork(Runnable work) {
    CompletableFuture<Void> done = new CompletableFuture<>();
    queue.add(() -> {
      try {
        work.run();
        done.complete(null);
      } catch (RuntimeException | Error e) {
        done.completeExceptionally(e);
        throw e;
      }
    });
    return done;
  }
}
