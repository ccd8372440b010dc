// Stand-in for Rimulib's PostFxRenderer (1.20.1): runs a frame's post passes and the compositor of
// a mod's namespace with the screen effects. Each pass's program JSON is read once from the class
// path and the uniforms the pass sets are checked against it (one it does not declare is dropped,
// as the game does); the values set and the effects are kept for the frame. Nothing is drawn.
package cyou.rimuru.rimulib.mc1201.client.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PostFxRenderer {
  private static final Logger LOG = LoggerFactory.getLogger("Rimulib PostFx");
  /** Every frame rendered by any renderer, as text, until taken. */
  private static final List<String> FRAMES = new ArrayList<>();

  private final String compositor;
  private final Map<String, Optional<Set<String>>> programs = new HashMap<>();

  public PostFxRenderer(String compositorNamespace) {
    this.compositor = compositorNamespace;
  }

  public void render(List<PostPass> passes, ScreenFx screen, Matrix4f projection, Matrix4f view, float time) {
    StringBuilder frame = new StringBuilder(compositor).append(": ").append(screen);
    for (PostPass pass : passes) {
      Set<String> declared = programs.computeIfAbsent(pass.id(), id -> Optional.ofNullable(program(id))).orElse(null);
      if (declared == null) continue;
      frame.append(" | pass ").append(pass.id());
      pass.upload((name, x, y, z, w) -> {
        if (declared.contains(name)) frame.append(String.format(Locale.ROOT, " %s=(%.2f %.2f %.2f %.2f)", name, x, y, z, w));
      });
    }
    synchronized (FRAMES) {
      FRAMES.add(frame.toString());
    }
  }

  /** The uniforms a pass's program declares; null (and a warning) when it cannot be read. */
  private static Set<String> program(String id) {
    int colon = id.indexOf(':');
    String path = "assets/" + (colon < 0 ? "minecraft" : id.substring(0, colon)) + "/shaders/program/"
        + id.substring(colon + 1) + ".json";
    try (InputStream in = PostFxRenderer.class.getClassLoader().getResourceAsStream(path)) {
      if (in == null) throw new IOException("missing " + path);
      JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
      Set<String> names = new HashSet<>();
      if (json.has("uniforms")) {
        for (JsonElement uniform : json.getAsJsonArray("uniforms")) names.add(uniform.getAsJsonObject().get("name").getAsString());
      }
      return names;
    } catch (IOException | RuntimeException e) {
      LOG.warn("Post pass {} could not be loaded; it is skipped", id, e);
      return null;
    }
  }

  /** The frames rendered since the last call, then forgotten. */
  public static List<String> takeFrames() {
    synchronized (FRAMES) {
      List<String> taken = List.copyOf(FRAMES);
      FRAMES.clear();
      return taken;
    }
  }
}
