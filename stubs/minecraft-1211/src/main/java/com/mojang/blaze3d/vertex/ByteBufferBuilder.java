// Stand-in for Minecraft 1.21.1's ByteBufferBuilder: the reusable arena a BufferBuilder writes
// into; here it only keeps its capacity.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
	private final int capacity;

	public ByteBufferBuilder(int capacity) {
		this.capacity = capacity;
	}

	public int capacity() { return capacity; }

	@Override
	public void close() {
	}
}
