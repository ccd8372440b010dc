// Stand-in for NeoForge 1.21.1's IModBusEvent: marks events that are posted on mod buses.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
