// The stand-in loader's mixin step (not a Forge class): Mixin is booted with the loader's service
// (which answers the side from FMLEnvironment.dist), then each mixin config a jar names in its
// manifest (MixinConfigs) is read and its plugin, if it has one, is loaded and asked which mixins to
// add, as Mixin asks it. The game's loader that weaves mixins into its classes can't be had, so the
// choice is kept and logged, and nothing is applied.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Manifest;

import net.minecraftforge.api.distmarker.Dist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class StandInMixins {
  private static final Logger LOG = LoggerFactory.getLogger("StandInMixins");

  /** A config's choice: its package, its plugin (or null) and the mixins it would add on this side. */
  public record Choice(String config, String mixinPackage, String plugin, List<String> mixins) {}

  private StandInMixins() {}

  /** Reads every mixin config the jars on the class path name, and what each would add. */
  public static List<Choice> loadAll() {
    List<Choice> choices = new ArrayList<>();
    try {
      Enumeration<URL> manifests = StandInMixins.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
      while (manifests.hasMoreElements()) {
        String configs;
        try (InputStream in = manifests.nextElement().openStream()) {
          configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
        }
        if (configs == null) continue;
        for (String config : configs.split(",")) if (!config.isBlank()) choices.add(choose(config.trim()));
      }
    } catch (IOException e) {
      throw new IllegalStateException("could not read the jars' manifests", e);
    }
    return choices;
  }

  /** Reads one mixin config and asks its plugin, as Mixin does when the loader hands it the config. */
  public static Choice choose(String config) {
    MixinBootstrap.init();
    JsonObject json;
    try (InputStream in = StandInMixins.class.getClassLoader().getResourceAsStream(config)) {
      if (in == null) throw new IllegalArgumentException("no mixin config " + config);
      json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (IOException e) {
      throw new IllegalStateException("could not read mixin config " + config, e);
    }
    String mixinPackage = json.get("package").getAsString();
    List<String> mixins = new ArrayList<>(names(json, "mixins"));
    mixins.addAll(names(json, FMLEnvironment.dist == Dist.CLIENT ? "client" : "server"));
    String plugin = json.has("plugin") ? json.get("plugin").getAsString() : null;
    if (plugin != null) {
      try {
        IMixinConfigPlugin gate = (IMixinConfigPlugin) Class.forName(plugin, true, StandInMixins.class.getClassLoader())
            .getDeclaredConstructor().newInstance();
        gate.onLoad(mixinPackage);
        List<String> added = gate.getMixins();
        if (added != null) mixins.addAll(added);
      } catch (ReflectiveOperationException | ClassCastException e) {
        throw new IllegalStateException("mixin config " + config + " names a plugin that can't be loaded: " + plugin, e);
      }
    }
    LOG.info("Mixin config {} ({}): {} mixin(s) chosen {}; not applied, the game's loader is not here.",
        config, mixinPackage, mixins.size(), mixins);
    return new Choice(config, mixinPackage, plugin, List.copyOf(mixins));
  }

  private static List<String> names(JsonObject json, String key) {
    List<String> names = new ArrayList<>();
    if (json.has(key) && json.get(key) instanceof JsonArray array) {
      for (JsonElement name : array) names.add(name.getAsString());
    }
    return names;
  }
}
