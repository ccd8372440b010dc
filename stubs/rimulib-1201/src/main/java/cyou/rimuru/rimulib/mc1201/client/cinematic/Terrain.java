// Stand-in for Rimulib's Terrain (1.20.1): ground and sight-line look-ups in the client's level
// that cutscene cameras use to stay out of the ground.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class Terrain {
  /** Height kept between a camera and the ground under it. */
  private static final double CLEARANCE = 1.5;

  private Terrain() {}

  /**
   * The point over the column's ground: the top of the highest solid block at most {@code allowance}
   * above the point (and the clearance over it); the point itself when the column is clear or the
   * level is not there.
   */
  public static Vec3 above(Vec3 at, double allowance) {
    ClientLevel level = level();
    if (level == null) return at;
    int x = (int) Math.floor(at.f_82479_);
    int z = (int) Math.floor(at.f_82481_);
    for (int y = (int) Math.floor(at.f_82480_ + allowance); y >= level.m_141937_(); y--) {
      if (!level.m_8055_(new BlockPos(x, y, z)).m_60812_(level, new BlockPos(x, y, z)).m_83281_()) {
        return new Vec3(at.f_82479_, y + 1 + CLEARANCE, at.f_82481_);
      }
    }
    return at;
  }

  /** The lowest point at or above {@code from}, up to {@code range} higher, that sees {@code look} unblocked. */
  public static Vec3 sighted(Vec3 from, Vec3 look, double range) {
    ClientLevel level = level();
    if (level == null) return from;
    for (double up = 0; up <= range; up += 2.0) {
      Vec3 eye = from.m_82520_(0, up, 0);
      HitResult hit = level.m_45547_(new ClipContext(eye, look, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
      if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(look) < 1.0) return eye;
    }
    return from.m_82520_(0, range, 0);
  }

  private static ClientLevel level() {
    Minecraft minecraft = Minecraft.m_91087_();
    return minecraft == null ? null : minecraft.f_91073_;
  }
}
