// Stand-in for Minecraft 1.20.1's VoxelShape: only whether a block's shape is empty.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
  public static final VoxelShape EMPTY = new VoxelShape(true);
  public static final VoxelShape BLOCK = new VoxelShape(false);

  private final boolean empty;

  private VoxelShape(boolean empty) {
    this.empty = empty;
  }

  /** isEmpty. */
  public boolean m_83281_() {
    return empty;
  }
}
