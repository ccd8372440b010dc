// Stand-in for Forge's FMLClientSetupEvent: client setup, on the client only.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
  public FMLClientSetupEvent(List<Runnable> queue) {
    super(queue);
  }
}
