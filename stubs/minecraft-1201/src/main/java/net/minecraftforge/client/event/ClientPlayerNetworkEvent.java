// Stand-in for Forge's ClientPlayerNetworkEvent: fired on the game bus when the client's player
// joins a server (LoggingIn, once the connection is up) and leaves it (LoggingOut).
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
  private final LocalPlayer player;

  protected ClientPlayerNetworkEvent(LocalPlayer player) {
    this.player = player;
  }

  public LocalPlayer getPlayer() {
    return player;
  }

  public static class LoggingIn extends ClientPlayerNetworkEvent {
    public LoggingIn(LocalPlayer player) {
      super(player);
    }
  }

  public static class LoggingOut extends ClientPlayerNetworkEvent {
    public LoggingOut(LocalPlayer player) {
      super(player);
    }
  }
}
