// Stand-in for Minecraft 1.21.1's ByteBufferBuilder: the reusable arena a BufferBuilder writes
// into; here it holds nothing.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
	public ByteBufferBuilder(int capacity) {
	}

	@Override
	public void close() {
	}
}
