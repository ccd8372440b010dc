// Stand-in for Rimulib's Carving (1.21.1): terrain work spread over ticks. flatten() levels every column within
// a reach of a centre: what stands above the column's floor becomes air and the floor block is repainted by
// the surface function (null keeps it). Columns go nearest first, as far as the radius given to tick() and at
// most the per-tick budget of changed blocks; finish() does the rest at once. paint() places blocks at once.
package cyou.rimuru.rimulib.mc1211.terrain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Carving {
	private static final Logger LOGGER = LoggerFactory.getLogger("Rimulib");

	private final ServerLevel level;
	private final Vec3 centre;
	private final double reach;
	private final Floor floor;
	private final Surface surface;
	private final Consumer<Carving> whenDone;
	private final int perTick;
	private final String name;
	private List<int[]> columns;
	private int next;
	private int changed;
	private int ticks;
	private boolean done;

	private Carving(Builder b) {
		this.level = b.level;
		this.centre = b.centre;
		this.reach = b.reach;
		this.floor = b.floor;
		this.surface = b.surface;
		this.whenDone = b.whenDone;
		this.perTick = b.perTick;
		this.name = b.name;
	}

	public static Builder flatten(ServerLevel level, Vec3 centre, double reach, Floor floor, Surface surface,
			Consumer<Carving> whenDone) {
		return new Builder(level, centre, reach, floor, surface, whenDone);
	}

	/** Places every block of the map at once. Returns how many changed. */
	public static int paint(ServerLevel level, Map<BlockPos, BlockState> blocks) {
		int count = 0;
		for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
			if (level.setBlock(e.getKey(), e.getValue(), 3)) {
				count++;
			}
		}
		return count;
	}

	/** Carves the columns within the radius, nearest first, until this tick's budget is spent. */
	public void tick(double radius) {
		ticks++;
		run(Math.min(radius, reach), perTick);
	}

	/** Carves every column left. */
	public void finish() {
		run(reach, Integer.MAX_VALUE);
	}

	public boolean done() {
		return done;
	}

	private void run(double radius, int budget) {
		if (done) {
			return;
		}
		if (columns == null) {
			columns = columns();
		}
		int spent = 0;
		while (next < columns.size() && spent < budget) {
			int[] c = columns.get(next);
			if (Math.hypot(c[0] + 0.5 - centre.x, c[1] + 0.5 - centre.z) > radius) {
				break;
			}
			spent += carve(c[0], c[1]);
			next++;
		}
		changed += spent;
		if (next >= columns.size()) {
			done = true;
			LOGGER.info("Carving '{}' done: {} blocks changed in {} ticks", name, changed, ticks);
			if (whenDone != null) {
				whenDone.accept(this);
			}
		}
	}

	private List<int[]> columns() {
		List<int[]> out = new ArrayList<>();
		int r = Mth.ceil(reach);
		int cx = Mth.floor(centre.x);
		int cz = Mth.floor(centre.z);
		for (int x = cx - r; x <= cx + r; x++) {
			for (int z = cz - r; z <= cz + r; z++) {
				if (Math.hypot(x + 0.5 - centre.x, z + 0.5 - centre.z) <= reach) {
					out.add(new int[] { x, z });
				}
			}
		}
		out.sort(Comparator.comparingDouble(c -> Math.hypot(c[0] + 0.5 - centre.x, c[1] + 0.5 - centre.z)));
		return out;
	}

	private int carve(int x, int z) {
		int count = 0;
		int bottom = floor.floorY(x, z);
		int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
		BlockState air = Blocks.AIR.defaultBlockState();
		for (int y = top; y > bottom; y--) {
			if (level.setBlock(new BlockPos(x, y, z), air, 3)) {
				count++;
			}
		}
		BlockPos at = new BlockPos(x, bottom, z);
		BlockState paint = surface == null ? null : surface.surface(x, bottom, z, level.getBlockState(at));
		if (paint != null && level.setBlock(at, paint, 3)) {
			count++;
		}
		return count;
	}

	/** The floor height of a column. */
	@FunctionalInterface
	public interface Floor {
		int floorY(int x, int z);
	}

	/** The block to put at a column's floor, given what is there; null keeps it. */
	@FunctionalInterface
	public interface Surface {
		BlockState surface(int x, int y, int z, BlockState current);
	}

	public static final class Builder {
		private final ServerLevel level;
		private final Vec3 centre;
		private final double reach;
		private final Floor floor;
		private final Surface surface;
		private final Consumer<Carving> whenDone;
		private int perTick = Integer.MAX_VALUE;
		private String name = "carving";

		private Builder(ServerLevel level, Vec3 centre, double reach, Floor floor, Surface surface, Consumer<Carving> whenDone) {
			this.level = level;
			this.centre = centre;
			this.reach = reach;
			this.floor = floor;
			this.surface = surface;
			this.whenDone = whenDone;
		}

		/** At most this many changed blocks per tick. */
		public Builder perTick(int blocks) {
			this.perTick = Math.max(1, blocks);
			return this;
		}

		public Builder named(String name) {
			this.name = name;
			return this;
		}

		/** The carving, changing nothing until its first tick. */
		public Carving lazy() {
			return new Carving(this);
		}
	}
}
