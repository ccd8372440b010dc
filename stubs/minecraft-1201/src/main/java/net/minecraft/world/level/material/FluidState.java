// Stand-in for Minecraft 1.20.1's FluidState: whether a block holds a fluid.
package net.minecraft.world.level.material;

public class FluidState {
  public static final FluidState EMPTY = new FluidState(true);
  public static final FluidState WATER = new FluidState(false);

  private final boolean empty;

  private FluidState(boolean empty) {
    this.empty = empty;
  }

  /** isEmpty. */
  public boolean m_76178_() {
    return empty;
  }
}
