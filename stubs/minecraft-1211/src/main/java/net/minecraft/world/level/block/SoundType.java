// Stand-in for Minecraft 1.21.1's SoundType: a block's step and break sound set.
package net.minecraft.world.level.block;

public class SoundType {
	public static final SoundType GRASS = new SoundType("grass");
	public static final SoundType GRAVEL = new SoundType("gravel");
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType AMETHYST = new SoundType("amethyst");
	public static final SoundType NETHERRACK = new SoundType("netherrack");

	private final String name;

	public SoundType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
