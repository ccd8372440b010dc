// Stand-in for Rimulib's Uniforms (1.21.1): sets a post pass's uniforms by name while it runs.
package cyou.rimuru.rimulib.mc1211.client.render;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.Map;

public final class Uniforms {
	private final Map<String, Uniform> declared;

	Uniforms(Map<String, Uniform> declared) {
		this.declared = declared;
	}

	/** Sets a vec4 the pass's program declares; a name it lacks is ignored. */
	public void f4(String name, float x, float y, float z, float w) {
		Uniform uniform = declared.get(name);
		if (uniform != null) uniform.set(x, y, z, w);
	}
}
