// Stand-in for Minecraft 1.21.1's AbstractTexture: a texture with a GL id, loaded from resources and
// released; its filter is dropped. No GL here: ids are numbers handed out in turn.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
	private static final AtomicInteger IDS = new AtomicInteger(1000);
	protected int id = -1;

	public int getId() {
		if (id == -1) id = IDS.getAndIncrement();
		return id;
	}

	public void setFilter(boolean blur, boolean mipmap) {
	}

	public abstract void load(ResourceManager manager) throws IOException;

	public void releaseId() {
		id = -1;
	}

	@Override
	public void close() {
	}
}
