// Stand-in for Minecraft 1.21.1's Uniform: a named uniform of a shader program keeping the last
// values it was set to.
package com.mojang.blaze3d.shaders;

public class Uniform extends AbstractUniform {
	private final String name;
	private final String type;
	private float[] values;

	public Uniform(String name, String type, float[] initial) {
		this.name = name;
		this.type = type;
		this.values = initial.clone();
	}

	public String getName() { return name; }

	public String getType() { return type; }

	@Override
	public void set(float[] given) {
		values = given.clone();
	}

	/** The values last set. */
	public float[] values() { return values.clone(); }
}
