// Stand-in for Minecraft 1.21.1's TextureManager: textures by name, registered, loaded from the
// resources on first use, and released.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
	private final Map<ResourceLocation, AbstractTexture> byName = new HashMap<>();
	private final ResourceManager resources;

	public TextureManager(ResourceManager resources) {
		this.resources = resources;
	}

	public void register(ResourceLocation name, AbstractTexture texture) {
		try {
			texture.load(resources);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load texture " + name, e);
		}
		AbstractTexture old = byName.put(name, texture);
		if (old != null && old != texture) old.close();
	}

	/** The texture under this name; a name not yet known is read from the resources. */
	public AbstractTexture getTexture(ResourceLocation name) {
		AbstractTexture texture = byName.get(name);
		if (texture == null) {
			texture = new SimpleTexture(name);
			register(name, texture);
		}
		return texture;
	}

	public void release(ResourceLocation name) {
		AbstractTexture texture = byName.remove(name);
		if (texture != null) texture.releaseId();
	}
}
