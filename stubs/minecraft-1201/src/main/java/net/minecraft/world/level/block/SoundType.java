// Stand-in for Minecraft 1.20.1's SoundType: a block's step/break sound set, by name.
package net.minecraft.world.level.block;

public class SoundType {
  public static final SoundType STONE = new SoundType("stone");
  /** AMETHYST. */
  public static final SoundType f_154654_ = new SoundType("amethyst");

  private final String name;

  private SoundType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
