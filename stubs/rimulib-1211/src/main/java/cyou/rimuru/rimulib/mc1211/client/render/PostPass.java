// Stand-in for Rimulib's PostPass (1.21.1): one screen pass by id (its program is
// assets/<namespace>/shaders/program/<path>.json with the programs it names) and the code that sets its
// uniforms each time it runs.
package cyou.rimuru.rimulib.mc1211.client.render;

import java.util.function.Consumer;

public final class PostPass {
	private final String id;
	private final Consumer<Uniforms> uniforms;

	public PostPass(String id, Consumer<Uniforms> uniforms) {
		this.id = id;
		this.uniforms = uniforms;
	}

	public String id() { return id; }

	void set(Uniforms into) { uniforms.accept(into); }

	@Override public String toString() { return id; }
}
