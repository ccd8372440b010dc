// Stand-in for Minecraft 1.20.1's DimensionSpecialEffects: how a dimension's sky is drawn.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
  /** The overworld's effects: a normal sky. */
  public static final DimensionSpecialEffects OVERWORLD = new DimensionSpecialEffects(SkyType.NORMAL);

  private final SkyType skyType;

  public DimensionSpecialEffects(SkyType skyType) {
    this.skyType = skyType;
  }

  /** skyType */
  public SkyType m_108883_() {
    return skyType;
  }

  public enum SkyType {
    NONE,
    NORMAL,
    END
  }
}
