// Stand-in for Minecraft 1.21.1's SimpleTexture: a texture read from a PNG in the resources;
// loading checks that the file is there and is a PNG.
package net.minecraft.client.renderer.texture;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
	protected final ResourceLocation location;

	public SimpleTexture(ResourceLocation location) {
		this.location = location;
	}

	@Override
	public void load(ResourceManager manager) throws IOException {
		try (InputStream in = manager.getResource(location)
				.orElseThrow(() -> new FileNotFoundException(location.toString())).open()) {
			byte[] head = in.readNBytes(8);
			if (head.length < 8 || head[1] != 'P' || head[2] != 'N' || head[3] != 'G')
				throw new IOException("Not a PNG: " + location);
		}
	}
}
