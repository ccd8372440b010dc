// Stand-in for Minecraft 1.21.1's Registry: the type of a keyed table of game objects (MappedRegistry
// holds them).
package net.minecraft.core;

public interface Registry<T> {
}
