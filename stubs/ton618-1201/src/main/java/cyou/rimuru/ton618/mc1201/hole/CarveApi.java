// Stand-in for TON 618's CarveApi (1.20.1): its Cut, the carve of one hole into the level. The hole is
// a ball around the centre; it is cut column by column from the centre outwards, out to the reach each
// tick allows and at most a budget of blocks per tick, down to (not through) the bedrock floor.
package cyou.rimuru.ton618.mc1201.hole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CarveApi {
  private CarveApi() {}

  public static final class Cut {
    /** Blocks of the level looked at per tick. */
    private static final int BUDGET = 4096;
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private final ServerLevel level;
    private final double radius;
    private final double cy;
    /** The columns, nearest the centre first: x, z and their distance. */
    private final List<double[]> columns = new ArrayList<>();
    private int cursor;
    /** The next y to cut in the column under way. */
    private int nextY = Integer.MIN_VALUE;
    private boolean started;

    Cut(ServerLevel level, Vec3 centre, double radius) {
      this.level = level;
      this.radius = radius;
      this.cy = centre.f_82480_;
      int r = (int) Math.ceil(radius);
      int cx = (int) Math.floor(centre.f_82479_), cz = (int) Math.floor(centre.f_82481_);
      for (int x = cx - r; x <= cx + r; x++) {
        for (int z = cz - r; z <= cz + r; z++) {
          double d = Math.hypot(x + 0.5 - centre.f_82479_, z + 0.5 - centre.f_82481_);
          if (d < radius) columns.add(new double[] {x, z, d});
        }
      }
      columns.sort((a, b) -> Double.compare(a[2], b[2]));
    }

    /** Opens the cut; ticks before it change nothing. */
    public Cut start() {
      started = true;
      return this;
    }

    /** Cuts outwards up to {@code reach} blocks from the centre, within the tick's budget. */
    public void tick(double reach) {
      if (started) run(reach, BUDGET);
    }

    /** Cuts all that is left at once. */
    public void finish() {
      started = true;
      run(Double.POSITIVE_INFINITY, Long.MAX_VALUE);
    }

    public boolean done() {
      return cursor >= columns.size();
    }

    private void run(double reach, long budget) {
      int floor = level.m_141937_() + 1;
      while (budget > 0 && cursor < columns.size() && columns.get(cursor)[2] <= reach) {
        double[] col = columns.get(cursor);
        double half = Math.sqrt(radius * radius - col[2] * col[2]);
        int top = (int) Math.ceil(cy + half);
        if (nextY == Integer.MIN_VALUE) nextY = Math.max(floor, (int) Math.floor(cy - half));
        int to = (int) Math.min(top, nextY + budget);
        if (to > nextY) level.fill((int) col[0], (int) col[1], nextY, to, AIR);
        budget -= Math.max(0, to - nextY);
        nextY = to;
        if (nextY >= top) {
          cursor++;
          nextY = Integer.MIN_VALUE;
        }
      }
    }
  }
}
