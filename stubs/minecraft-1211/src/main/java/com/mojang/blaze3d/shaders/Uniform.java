// Stand-in for Minecraft 1.21.1's Uniform: a uniform of a shader program keeping the last values it
// was set to.
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
	private float[] values;

	public Uniform(float[] initial) {
		this.values = initial.clone();
	}

	@Override
	public void set(float[] given) {
		values = given.clone();
	}

	/** The values last set. */
	public float[] values() { return values.clone(); }
}
