// Stand-in for Rimulib's PostFxRenderer (1.21.1): runs a list of post passes and the compositor's screen
// grade over the frame. Each pass's program is read once from the resources (its JSON and the programs
// it names) and its uniforms are set by the pass each run. Nothing is drawn: what the last run did (the
// passes with their uniforms, and the grade) is kept.
package cyou.rimuru.rimulib.mc1211.client.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;

public final class PostFxRenderer {
	/** One run: the compositor's namespace, the passes (id to its uniforms' values) and the grade. */
	public record Run(String compositor, Map<String, Map<String, float[]>> passes, ScreenFx grade) {}

	private final String compositor;
	private final Map<String, Map<String, Uniform>> programs = new HashMap<>();
	private static Run last;
	private static int runs;

	public PostFxRenderer(String compositorNamespace) {
		this.compositor = compositorNamespace;
	}

	public void render(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float time) {
		Map<String, Map<String, float[]>> ran = new LinkedHashMap<>();
		for (PostPass pass : passes) {
			Map<String, Uniform> uniforms = programs.computeIfAbsent(pass.id(), PostFxRenderer::load);
			pass.set(new Uniforms(uniforms));
			Map<String, float[]> values = new LinkedHashMap<>();
			uniforms.forEach((name, uniform) -> values.put(name, uniform.values()));
			ran.put(pass.id(), values);
		}
		last = new Run(compositor, ran, screen.copy());
		runs++;
	}

	private static Map<String, Uniform> load(String id) {
		ResourceLocation name = ResourceLocation.parse(id);
		ResourceManager resources = Minecraft.getInstance().getResourceManager();
		ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "shaders/program/" + name.getPath() + ".json");
		try (Reader reader = resources.getResourceOrThrow(file).openAsReader()) {
			JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
			for (String kind : new String[] {"vertex", "fragment"}) {
				ResourceLocation program = ResourceLocation.parse(json.get(kind).getAsString());
				try (InputStream in = resources.open(ResourceLocation.fromNamespaceAndPath(program.getNamespace(),
						"shaders/program/" + program.getPath() + (kind.equals("vertex") ? ".vsh" : ".fsh")))) {
					in.readAllBytes();
				}
			}
			Map<String, Uniform> uniforms = new LinkedHashMap<>();
			for (JsonElement element : json.getAsJsonArray("uniforms")) {
				JsonObject uniform = element.getAsJsonObject();
				List<Float> values = new ArrayList<>();
				for (JsonElement value : uniform.getAsJsonArray("values")) values.add(value.getAsFloat());
				float[] initial = new float[values.size()];
				for (int i = 0; i < initial.length; i++) initial[i] = values.get(i);
				String uniformName = uniform.get("name").getAsString();
				uniforms.put(uniformName, new Uniform(initial));
			}
			return uniforms;
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("Post pass " + id + " could not be read", e);
		}
	}

	/** The last run of any renderer, or null. */
	public static Run last() { return last; }

	public static int runs() { return runs; }
}
