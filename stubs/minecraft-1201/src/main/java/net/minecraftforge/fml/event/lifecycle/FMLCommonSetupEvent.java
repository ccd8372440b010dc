// Stand-in for Forge's FMLCommonSetupEvent: common setup, on both sides.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
  public FMLCommonSetupEvent(List<Runnable> queue) {
    super(queue);
  }
}
