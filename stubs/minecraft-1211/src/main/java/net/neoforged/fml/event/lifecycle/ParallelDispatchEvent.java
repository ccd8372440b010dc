// Stand-in for NeoForge 1.21.1's ParallelDispatchEvent: a setup event whose enqueued work the loader runs
// on the main thread, in mod order, once every mod has had the event.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
	private final List<Runnable> work;

	protected ParallelDispatchEvent(ModContainer container, List<Runnable> work) {
		this.work = work;
	}

	public CompletableFuture<Void> enqueueWork(Runnable runnable) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		work.add(() -> {
			try {
				runnable.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
				throw t;
			}
		});
		return done;
	}
}
