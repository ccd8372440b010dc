// Stand-in for Rimulib's PostPass (1.20.1): one post-processing pass, named by its program's id
// (ns:name, the program at assets/<ns>/shaders/program/<name>.json), with a callback that sets its
// uniforms each time it runs.
package cyou.rimuru.rimulib.mc1201.client.render;

import java.util.function.Consumer;

public final class PostPass {
  /** Sets a pass's uniforms. */
  public interface Uniforms {
    void f4(String name, float x, float y, float z, float w);
  }

  private final String id;
  private final Consumer<Uniforms> uniforms;

  public PostPass(String id, Consumer<Uniforms> uniforms) {
    this.id = id;
    this.uniforms = uniforms;
  }

  public String id() {
    return id;
  }

  /** Runs the uniform callback into the given setter. */
  void upload(Uniforms into) {
    uniforms.accept(into);
  }
}
