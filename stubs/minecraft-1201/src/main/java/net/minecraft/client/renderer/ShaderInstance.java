// Stand-in for Minecraft 1.20.1's ShaderInstance: a core shader read from its JSON, as the game
// reads it (minecraft:shaders/core/<name>.json through the given provider, then the vertex and
// fragment programs it names). It keeps the samplers and uniforms the JSON declares and what they
// are set to; nothing is compiled.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
  private static final AbstractUniform DUMMY = new AbstractUniform();

  private final String name;
  private final VertexFormat format;
  private final Map<String, Object> samplers = new LinkedHashMap<>();
  private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

  /** One of the game's own core shaders (its files are the game's, not the stand-in's). */
  ShaderInstance(String name, VertexFormat format) {
    this.name = name;
    this.format = format;
  }

  public ShaderInstance(ResourceProvider provider, String name, VertexFormat format) throws IOException {
    this.name = name;
    this.format = format;
    JsonObject json;
    try (Reader reader = reader(provider, file(name, ".json"))) {
      json = JsonParser.parseReader(reader).getAsJsonObject();
    } catch (RuntimeException bad) {
      throw new IOException("Invalid shader " + name + ": " + bad.getMessage(), bad);
    }
    for (String stage : new String[] {"vertex", "fragment"}) {
      if (!json.has(stage)) throw new IOException("Shader " + name + " names no " + stage + " program");
      String program = json.get(stage).getAsString();
      try (InputStream in = open(provider, file(program, stage.equals("vertex") ? ".vsh" : ".fsh"))) {
        in.readAllBytes();
      }
    }
    if (json.has("samplers")) {
      for (JsonElement sampler : json.getAsJsonArray("samplers")) {
        samplers.put(sampler.getAsJsonObject().get("name").getAsString(), null);
      }
    }
    if (json.has("uniforms")) {
      for (JsonElement element : json.getAsJsonArray("uniforms")) {
        JsonObject uniform = element.getAsJsonObject();
        String id = uniform.get("name").getAsString();
        uniforms.put(id, new Uniform(id, uniform.has("count") ? uniform.get("count").getAsInt() : 1));
      }
    }
  }

  private static ResourceLocation file(String name, String extension) {
    ResourceLocation id = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation("minecraft", name);
    return new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + extension);
  }

  private static InputStream open(ResourceProvider provider, ResourceLocation location) throws IOException {
    Resource resource = provider.m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    return resource.m_215507_();
  }

  private static Reader reader(ResourceProvider provider, ResourceLocation location) throws IOException {
    return new InputStreamReader(open(provider, location), StandardCharsets.UTF_8);
  }

  /** getName */
  public String m_173365_() {
    return name;
  }

  /** setSampler: binds a texture (or texture id) to a declared sampler; others are ignored. */
  public void m_173350_(String sampler, Object texture) {
    if (samplers.containsKey(sampler)) samplers.put(sampler, texture);
  }

  /** safeGetUniform: the declared uniform, or one that drops its values; never null. */
  public AbstractUniform m_173356_(String uniform) {
    Uniform found = uniforms.get(uniform);
    return found == null ? DUMMY : found;
  }

  @Override
  public String toString() {
    return "shader " + name + " (" + format + ") samplers " + samplers + " uniforms " + uniforms.values();
  }
}
