// Stand-in for Minecraft 1.21.1's ShaderInstance: a core shader program read the way the game
// reads one: shaders/core/<name>.json from the given provider, then the vertex and fragment
// programs it names; it declares the uniforms, which keep the values set. Samplers bound are dropped.
// Nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
	private static final AbstractUniform DUMMY = new AbstractUniform();

	private final String name;
	private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

	public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
		this.name = name;
		JsonObject json;
		try (Reader reader = provider.getResourceOrThrow(ResourceLocation.withDefaultNamespace("shaders/core/" + name + ".json")).openAsReader()) {
			json = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			throw new IOException("Failed to parse shader config " + name, e);
		}
		program(provider, json, "vertex", ".vsh");
		program(provider, json, "fragment", ".fsh");
		if (json.has("uniforms")) {
			for (JsonElement element : json.getAsJsonArray("uniforms")) {
				JsonObject uniform = element.getAsJsonObject();
				String uniformName = uniform.get("name").getAsString();
				JsonArray values = uniform.has("values") ? uniform.getAsJsonArray("values") : new JsonArray();
				float[] initial = new float[values.size()];
				for (int i = 0; i < initial.length; i++) initial[i] = values.get(i).getAsFloat();
				uniforms.put(uniformName, new Uniform(initial));
			}
		}
	}

	private static void program(ResourceProvider provider, JsonObject json, String kind, String extension) throws IOException {
		if (!json.has(kind)) throw new IOException("Shader config has no " + kind + " program");
		ResourceLocation named = ResourceLocation.parse(json.get(kind).getAsString());
		ResourceLocation file = ResourceLocation.fromNamespaceAndPath(named.getNamespace(), "shaders/core/" + named.getPath() + extension);
		try (var in = provider.getResourceOrThrow(file).open()) {
			in.readAllBytes();
		}
	}

	public String getName() { return name; }

	/** The uniform of this name, or one that drops its values when the program declares none. */
	public AbstractUniform safeGetUniform(String uniform) {
		Uniform found = uniforms.get(uniform);
		return found == null ? DUMMY : found;
	}

	public void setSampler(String sampler, Object texture) {
	}


	@Override
	public void close() {
	}

	@Override
	public String toString() { return name; }
}
