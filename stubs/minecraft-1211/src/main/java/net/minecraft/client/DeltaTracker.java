// Stand-in for Minecraft 1.21.1's DeltaTracker: how far the frame is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
	float getGameTimeDeltaPartialTick(boolean ignoreFrozen);

	/** The game's timer: the partial tick of the frame being drawn. */
	final class Timer implements DeltaTracker {
		private float partial;

		public Timer(float partial) {
			this.partial = partial;
		}

		public void set(float partial) { this.partial = partial; }

		@Override public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) { return partial; }
	}
}
