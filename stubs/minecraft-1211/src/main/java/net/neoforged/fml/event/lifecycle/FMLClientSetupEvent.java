// Stand-in for NeoForge 1.21.1's FMLClientSetupEvent: the client setup phase, on each mod bus, on the client only.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

import net.neoforged.fml.ModContainer;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
	public FMLClientSetupEvent(ModContainer container, List<Runnable> work) {
		super(container, work);
	}
}
