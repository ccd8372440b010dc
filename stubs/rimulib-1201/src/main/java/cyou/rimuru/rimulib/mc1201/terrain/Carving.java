// Stand-in for Rimulib's Carving (1.20.1): reshapes a disc of the level, column by column from the
// centre outwards, a budget of blocks per tick. flatten() clears every column down to its floor, fills
// below the floor where it is open (when given a fill), and paints the block under the floor through
// the surface function (null leaves it). Unbreakable blocks and unloaded columns are left alone.
package cyou.rimuru.rimulib.mc1201.terrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class Carving {
  /** The y the open space starts at in a column. */
  @FunctionalInterface
  public interface FloorFn {
    int floor(int x, int z);
  }

  /** The block to put under the floor, given what is there; null leaves it. */
  @FunctionalInterface
  public interface SurfaceFn {
    BlockState surface(int x, int y, int z, BlockState current);
  }

  private static final BlockState AIR = Blocks.f_50016_.m_49966_();

  private final ServerLevel level;
  private final Vec3 centre;
  private final FloorFn floor;
  private final SurfaceFn surface;
  private final BlockState fill;
  private final int perTick;
  private final String name;
  /** The columns, nearest the centre first, as x, z offsets and their distance. */
  private final int[] dx;
  private final int[] dz;
  private final double[] dist;
  private int cursor;
  /** The changes of the column under way: runs of {y from, y to, block}, and the next to make. */
  private List<Object[]> pending;
  private int pendingAt;
  private long changed;

  private Carving(Builder b) {
    this.level = b.level;
    this.centre = b.centre;
    this.floor = b.floor;
    this.surface = b.surface;
    this.fill = b.fill;
    this.perTick = b.perTick;
    this.name = b.name;
    int cx = (int) Math.floor(centre.f_82479_), cz = (int) Math.floor(centre.f_82481_);
    int r = (int) Math.ceil(b.reach);
    List<double[]> cols = new ArrayList<>();
    for (int x = cx - r; x <= cx + r; x++) {
      for (int z = cz - r; z <= cz + r; z++) {
        double d = Math.hypot(x + 0.5 - centre.f_82479_, z + 0.5 - centre.f_82481_);
        if (d <= b.reach) cols.add(new double[] {d, x, z});
      }
    }
    cols.sort((a, c) -> Double.compare(a[0], c[0]));
    dx = new int[cols.size()];
    dz = new int[cols.size()];
    dist = new double[cols.size()];
    for (int i = 0; i < cols.size(); i++) {
      dist[i] = cols.get(i)[0];
      dx[i] = (int) cols.get(i)[1];
      dz[i] = (int) cols.get(i)[2];
    }
  }

  /** A carve flattening the disc of {@code reach} around {@code centre} down to the floor. */
  public static Builder flatten(ServerLevel level, Vec3 centre, double reach, FloorFn floor, SurfaceFn surface, BlockState fill) {
    return new Builder(level, centre, reach, floor, surface, fill);
  }

  /** Settings of a carve before it starts. */
  public static final class Builder {
    private final ServerLevel level;
    private final Vec3 centre;
    private final double reach;
    private final FloorFn floor;
    private final SurfaceFn surface;
    private final BlockState fill;
    private int perTick = 64;
    private String name = "carve";

    private Builder(ServerLevel level, Vec3 centre, double reach, FloorFn floor, SurfaceFn surface, BlockState fill) {
      this.level = level;
      this.centre = centre;
      this.reach = reach;
      this.floor = floor;
      this.surface = surface;
      this.fill = fill;
    }

    /** How many blocks may change per tick. */
    public Builder perTick(int blocks) {
      this.perTick = Math.max(1, blocks);
      return this;
    }

    /** A name for logs. */
    public Builder named(String name) {
      this.name = name;
      return this;
    }

    /** The carve, changing nothing until it is ticked or finished. */
    public Carving lazy() {
      return new Carving(this);
    }
  }

  /** Carves outwards up to {@code reach} from the centre, at most the per-tick budget of blocks. */
  public void tick(double reach) {
    run(reach, perTick);
  }

  /** Completes the whole carve at once. */
  public void finish() {
    run(Double.POSITIVE_INFINITY, Long.MAX_VALUE);
  }

  /** Whether every column is carved. */
  public boolean done() {
    return cursor >= dx.length;
  }

  private void run(double reach, long budget) {
    long left = budget;
    while (cursor < dx.length && dist[cursor] <= reach) {
      if (pending == null) {
        pending = plan(dx[cursor], dz[cursor]);
        pendingAt = 0;
      }
      while (pendingAt < pending.size()) {
        if (left <= 0) return;
        Object[] change = pending.get(pendingAt);
        int from = (int) change[0], to = (int) change[1];
        // A run longer than the budget left is made in part; the rest waits for the next tick.
        int upTo = from + (int) Math.min(to - from, left);
        int made = level.fill(dx[cursor], dz[cursor], from, upTo, (BlockState) change[2]);
        changed += made;
        left -= upTo - from;
        if (upTo < to) change[0] = upTo;
        else pendingAt++;
      }
      pending = null;
      cursor++;
    }
  }

  /** The runs of blocks one column needs. */
  private List<Object[]> plan(int x, int z) {
    if (!level.m_46805_(new BlockPos(x, 0, z))) return List.of();
    List<Object[]> out = new ArrayList<>();
    int min = level.m_141937_();
    int base = Math.max(min + 1, Math.min(floor.floor(x, z), min + level.m_141928_()));
    int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
    if (base < top) out.add(new Object[] {base, top, AIR});
    int open = base;
    if (fill != null) {
      while (open - 1 > min && level.m_8055_(new BlockPos(x, open - 1, z)).isAir()) open--;
      if (open < base) out.add(new Object[] {open, base, fill});
    }
    if (surface != null) {
      BlockPos under = new BlockPos(x, base - 1, z);
      BlockState now = open < base ? fill : level.m_8055_(under);
      BlockState paint = surface.surface(x, base - 1, z, now);
      if (paint != null && paint != now && now.m_60734_().properties().destroyTime >= 0) {
        out.add(new Object[] {base - 1, base, paint});
      }
    }
    return out;
  }

  /** Sets every block of the map at once. */
  public static void paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
    for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) level.setBlock(e.getKey(), e.getValue());
  }

  @Override
  public String toString() {
    return name + " (" + cursor + "/" + dx.length + " columns, " + changed + " blocks)";
  }
}
