// Stand-in for NeoForge 1.21.1's FMLCommonSetupEvent: the common setup phase, on each mod bus.
package net.neoforged.fml.event.lifecycle;

import java.util.List;

import net.neoforged.fml.ModContainer;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
	public FMLCommonSetupEvent(ModContainer container, List<Runnable> work) {
		super(container, work);
	}
}
