// Stand-in for Minecraft 1.20.1's BlockBehaviour: holds a block's Properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

/**
 * Keeps the Properties a block is built with; each Properties setter stores its argument on a
 * public field and returns the same object, so calls chain from m_284310_.
 */
public abstract class BlockBehaviour {
  protected final Properties properties;

  protected BlockBehaviour(Properties properties) {
    this.properties = properties;
  }

  public Properties properties() {
    return properties;
  }

  /** The settings a block is built from. */
  public static class Properties {
    public MapColor mapColor = MapColor.NONE;
    public float destroyTime;
    public float explosionResistance;
    public SoundType soundType = SoundType.STONE;
    public ToIntFunction<BlockState> lightEmission = s -> 0;
    public boolean requiresCorrectTool;
    /** Stand-in's own flags: no collision (air, plants) and a fluid (water). */
    public boolean noCollision;
    public boolean air;
    public boolean fluid;
    public boolean leaves;

    /** of. */
    public static Properties m_284310_() {
      return new Properties();
    }

    /** mapColor. */
    public Properties m_284180_(MapColor color) {
      this.mapColor = color;
      return this;
    }

    /** strength(destroyTime, explosionResistance). */
    public Properties m_60913_(float destroy, float explosion) {
      this.destroyTime = destroy;
      this.explosionResistance = explosion;
      return this;
    }

    /** sound. */
    public Properties m_60918_(SoundType sound) {
      this.soundType = sound;
      return this;
    }

    /** lightLevel. */
    public Properties m_60953_(ToIntFunction<BlockState> light) {
      this.lightEmission = light;
      return this;
    }

    /** requiresCorrectToolForDrops. */
    public Properties m_60999_() {
      this.requiresCorrectTool = true;
      return this;
    }
  }
}
