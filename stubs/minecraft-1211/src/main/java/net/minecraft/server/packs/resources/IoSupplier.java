// Stand-in for Minecraft 1.21.1's IoSupplier: opens a stream, possibly failing with an IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
	T get() throws IOException;
}
