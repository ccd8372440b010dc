// Stand-in for Forge's TickEvent: fired at the START and END of each server, client and render tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
  public final Phase phase;

  protected TickEvent(Phase phase) {
    this.phase = phase;
  }

  public enum Phase { START, END }

  /** A server tick. */
  public static class ServerTickEvent extends TickEvent {
    public ServerTickEvent(Phase phase) {
      super(phase);
    }
  }

  /** A client tick. */
  public static class ClientTickEvent extends TickEvent {
    public ClientTickEvent(Phase phase) {
      super(phase);
    }
  }

  /** A rendered frame, with how far it is into the next tick. */
  public static class RenderTickEvent extends TickEvent {
    public final float renderTickTime;

    public RenderTickEvent(Phase phase, float renderTickTime) {
      super(phase);
      this.renderTickTime = renderTickTime;
    }
  }
}
