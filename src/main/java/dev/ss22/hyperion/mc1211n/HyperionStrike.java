/*
 * Runs one strike tick by tick through tick(age, caster). Age 0 prepares a crater carve,
 * HyperionTiming.IMPACT_TICK damages living entities around the target, and later ticks widen the
 * carve and then place a core block cluster on the crater floor. floorY and surfaceAt are handed
 * to Carving as callbacks, so they read carveRadius and depth whenever the carve runs. holeOnly()
 * changes the sizes that startCarve reads at age 0, so it belongs before the first tick. The owner
 * ticks until done(age) holds and then calls end() to finish or release what is still running.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.terrain.Carving;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One strike, on the server: the crater carve, the impact damage to living
 * entities around the target, and the core block cluster placed on the crater
 * floor. A hole-only strike skips the impact and the heart and carves a wider
 * hole, through {@link HyperionTon618Carve} when it takes the job.
 */

public final class HyperionStrike {

	// Block states shared by every strike.
	private static final BlockState GLOWSTONE = Blocks.GLOWSTONE.defaultBlockState();
	private static final BlockState MAGMA = Blocks.MAGMA_BLOCK.defaultBlockState();
	private static final BlockState BLACKSTONE = Blocks.BLACKSTONE.defaultBlockState();
	private static final BlockState NETHERRACK = Blocks.NETHERRACK.defaultBlockState();

	/**
	 * Carve pacing. {@link #CARVE_BUDGET} is how many blocks change per tick.
	 * The carve reaches full size over {@link #CARVE_SPREAD} ticks after impact.
	 * Past {@link #CARVE_TIMEOUT} ticks the heart is placed even if the carve
	 * has not finished.
	 */
	private static final int CARVE_BUDGET = 32;
	private static final double CARVE_SPREAD = 18;
	private static final int CARVE_TIMEOUT = 360;
	/**
	 * Surface Y of the strike: the floor outside carveRadius and the level the bowl drops from.
	 */
	public final int ground;
	public final float radius;
	private final ServerLevel level;
	private final Vec3 target;
	/**
	 * Bowl depth at the centre, 0.42 of the carve radius; a radius of 40 gives 16.8 blocks.
	 */
	private float depth;
	private final CastTuning tuning;
	/**
	 * Horizontal reach of the flattened area; it is wider than carveRadius, so the ring between
	 * the two is levelled to ground.
	 */
	private double carveReach;
	private float carveRadius;
	private Carving carve;
	private boolean carveDone;
	private boolean heartPlaced;
	private boolean holeOnly;
	/**
	 * -1 means no resolved class, and placeHeart then picks the core by radius.
	 */
	private int clazz = -1;
	/**
	 * Set once HyperionTon618Carve.start accepts this hole; end() stops that carve only in that
	 * case.
	 */
	private boolean holeCarveTaken;

	void clazz(int c) {
		this.clazz = c;
	}

	/**
	 * Makes this a hole-only strike: a carve one and a half times as wide and
	 * as deep, no impact damage and no heart.
	 */
	void holeOnly() {
		this.holeOnly = true;
		// Example: radius 40 gives carveRadius 60, depth 25.2 and reach 83.2, while radius itself
		// stays 40.
		this.carveRadius = this.radius * 1.5F;
		this.depth = this.carveRadius * 0.42F;
		this.carveReach = HyperionStrike.reach(this.carveRadius);
	}

	static double reach(float radius) {
		// Radius 40 gives 58.8 blocks.
		return radius * 1.22 + 10.0;
	}

	static double refuge(float radius) {
		// Ten blocks beyond the carve reach; radius 40 gives 68.8.
		return HyperionStrike.reach(radius) + 10.0;
	}

	HyperionStrike(ServerLevel level, Vec3 target, int ground, float radius, CastTuning tuning) {
		this.level = level;
		this.target = target;
		this.ground = ground;
		this.radius = radius;
		this.carveRadius = radius;
		this.depth = radius * 0.42F;
		this.tuning = tuning;
		// Same value as reach(radius).
		this.carveReach = radius * 1.22 + 10.0;
	}

	public void tick(int age, ServerPlayer caster) {
		// Age 0 only sets things up; nothing in the world changes on this tick.
		if (age == 0) {
			// A hole-only strike leaves the carving to the Ton 618 carve when it is available.
			if (holeOnly && HyperionTon618Carve.available()) {
				this.carveDone = true;
				return;
			}
			this.startCarve();
			return;
		}
		// Ticks before impact do nothing, so the carve cannot start spreading until after
		// IMPACT_TICK.
		if (age < HyperionTiming.IMPACT_TICK) {
			return;
		}
		if (age == HyperionTiming.IMPACT_TICK) {
			if (!holeOnly) {
				this.impact(caster);
			}
			return;
		}
		if (holeOnly && age >= HyperionTiming.HOLE_CARVE_TICK) {
			if (!holeCarveTaken) {
				// Retried on every tick from HOLE_CARVE_TICK until the Ton 618 carve accepts; the
				// fallback crater carve is started only if none was started at age 0.
				holeCarveTaken = HyperionTon618Carve.start(level, target, radius * 1.5F);
				if (holeCarveTaken) {
					carveDone = true;
				} else if (carve == null) {
					carveDone = false;
					startCarve();
				}
			}
			if (holeCarveTaken) {
				HyperionTon618Carve.tick();
			} else if (carve != null && !carveDone) {
				// Elapsed time is counted from IMPACT_TICK, not from HOLE_CARVE_TICK.
				advanceCarve(age - HyperionTiming.IMPACT_TICK);
			}
		} else if (!carveDone) {
			advanceCarve(age - HyperionTiming.IMPACT_TICK);
		}
	}

	public boolean done(int age) {
		// && binds before ||: the strike is done once past IMPACT_TICK + 100 with the carve
		// finished, or from age 801 regardless.
		return age > HyperionTiming.IMPACT_TICK + 100 && carveDone || age > 800;
	}

	/**
	 * End-of-strike release: finishes a crater carve that has not completed,
	 * and stops the Ton 618 carve if this strike took it.
	 */
	public void end() {
		// finish() completes the remaining carve at once when the owner stops the strike.
		if (carve != null && !carveDone) {
			this.carveDone = true;
			carve.finish();
		}
		if (holeCarveTaken) {
			HyperionTon618Carve.stop();
		}
	}

	private void startCarve() {
		// Flattens the disc down to floorY and paints its surface with surfaceAt.
		carve = Carving.flatten(level, target, carveReach, this::floorY, this::surfaceAt, null)
				.perTick(CARVE_BUDGET)
				.named("SS-22 Hyperion crater")
				.lazy();
	}

	private void advanceCarve(int elapsed) {
		// smooth eases the reach from 0 to full over CARVE_SPREAD ticks: elapsed 9 gives 0.5, half
		// of carveReach, and from 18 on it stays at 1.
		double ramp = smooth(elapsed / CARVE_SPREAD);
		carve.tick(carveReach * ramp);
		// Once the full reach is out, finish whatever is left.
		if (elapsed >= CARVE_SPREAD) {
			// Called on every tick from elapsed 18 until done() reports true.
			carve.finish();
		}
		if (carve.done()) {
			this.carveDone = true;
			HyperionMod.LOG.info("SS-22 carve {} complete at tick {} (holeOnly {}), radius {} reach {}", holeOnly ? "HOLE" : "CRATER", HyperionTiming.IMPACT_TICK + elapsed, holeOnly, Math.round(this.carveRadius), Math.round(this.carveReach));
			if (!holeOnly) {
				this.placeHeart();
			}
		} else if (elapsed > CARVE_TIMEOUT && !holeOnly) {
			// Past CARVE_TIMEOUT the heart is placed even though blocks remain; heartPlaced keeps
			// later ticks from placing it again.
			this.placeHeart();
		}
	}

	private void impact(ServerPlayer caster) {
		// With no caster nothing is damaged, since the entity filter and the damage calls all take
		// one.
		if (caster == null) {
			return;
		}
		double boxHalf = this.radius * 1.25;
		// Example: power 2 gives 30 + 90 = 120; power above about 8.2 is capped at 400.
		float lethal = Math.min(400.0F, 30.0F + 45.0F * this.tuning.power());
		// A square column reaching 1.25 radius each way from 12 blocks below the bowl's centre
		// depth upward; its corners reach past the circular distance used below.
		AABB box = new AABB(target.x - boxHalf, (double) ground - (double) depth - 12.0, target.z - boxHalf, target.x + boxHalf, (double) level.getMinBuildHeight() + (double) level.getHeight(), target.z + boxHalf);
		for (Entity entity : level.getEntities((Entity) null, box, (candidate) -> StarBridge.affects(candidate, caster))) {
			double d = Math.hypot(entity.getX() - target.x, entity.getZ() - target.z);
			if (!(entity instanceof LivingEntity living)) {
				continue;
			}
			// Inside 0.45 of the radius an entity gets StarBridge.strike; the rest of the box gets
			// hit with lethal plus the igniteForSeconds call with 12.
			if (d <= this.radius * 0.45) {
				StarBridge.strike(level, living, caster);
			} else {
				StarBridge.hit(level, living, caster, lethal);
				living.igniteForSeconds(12);
			}
		}
	}

	private void placeHeart() {
		// Both the completion path and the timeout path call this, so the flag limits the cluster
		// to one placement.
		if (heartPlaced) {
			return;
		}
		heartPlaced = true;
		HashMap<BlockPos, BlockState> blocks = new HashMap<>();
		int x = (int) Math.floor(target.x);
		int z = (int) Math.floor(target.z);
		int floorY = floorY(x, z);
		// The resolved class's core block, else the core for this radius.
		BlockState state = (this.clazz >= 0
				? HyperionBlocks.CORES[this.clazz]
				: HyperionBlocks.core(this.radius)).defaultBlockState();
		// Example: radius 40 gives shell 3.6, extent 5 and a ball of radius 4.8; radius 10 gives
		// shell 1.6, extent 3 and a ball of 2.8.
		double shell = Math.max(1.6, this.radius * 0.09);
		int extent = (int) Math.ceil(shell) + 1;
		for (int dx = -extent; dx <= extent; dx++) {
			for (int dy = -extent; dy <= extent; dy++) {
				for (int dz = -extent; dz <= extent; dz++) {
					if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= shell + 1.2) {
						blocks.put(new BlockPos(x + dx, floorY + dy, z + dz), state);
					}
				}
			}
		}
		// A short column above the ball, flanked one block lower on each x side; radius 40 gives
		// (int) 2.4 = 2 steps.
		int plume = (int) Math.max(2.0F, this.radius * 0.06F);
		for (int d = 1; d <= plume; d++) {
			blocks.put(new BlockPos(x, floorY + (int) shell + d, z), state);
			blocks.put(new BlockPos(x + 1, floorY + (int) shell + d - 1, z), state);
			blocks.put(new BlockPos(x - 1, floorY + (int) shell + d - 1, z), state);
		}
		// All blocks go in one paint call; repeated positions are collapsed by the map.
		Carving.paint(level, blocks);
	}

	private int floorY(int x, int z) {
		double lx = x + 0.5 - target.x;
		double lz = z + 0.5 - target.z;
		double dist = Math.hypot(lx, lz);
		// Outside carveRadius the floor stays at ground, which also levels the ring out to
		// carveReach.
		if (dist >= carveRadius) {
			return ground;
		}
		// A bowl, deepest at the centre, roughened by the column hash.
		double w = dist / carveRadius;
		w = w * w;
		// The drop is depth at the centre, falling off with squared distance, plus up to ±0.75 of
		// column noise, truncated toward zero; depth 16.8 at the centre with noise 0.5 gives 16.
		int drop = (int) (depth * (1.0 - w) + (hash(x, z) - 0.5) * 1.5);
		// The floor never goes lower than one above the level's getMinBuildHeight() value.
		return Math.max(level.getMinBuildHeight() + 1, ground - drop);
	}

	private BlockState surfaceAt(int x, int y, int z, BlockState current) {
		if (!current.getFluidState().isEmpty()) {
			return null;
		}
		// Distance as a fraction of carveRadius, jittered by up to ±0.07, then sorted into rings.
		double n = Math.hypot(x + 0.5 - target.x, z + 0.5 - target.z) / carveRadius;
		n += (hash(x, z) - 0.5) * 0.14;
		double seam = hash(z * 7 + 3, x * 11 - 5);
		if (n < 0.15) {
			return GLOWSTONE;
		}
		if (n < 0.55) {
			return seam < 0.75 ? MAGMA : GLOWSTONE;
		}
		// Example: n 0.6 with seam 0.4 lands in this ring and gives netherrack.
		if (n < 0.85) {
			return seam < 0.55 ? NETHERRACK : BLACKSTONE;
		}
		return seam < 0.35 ? MAGMA : BLACKSTONE;
	}

	static double hash(int x, int z) {
		// Deterministic per-column noise in [0, 1].
		long n = x * 0x165667B1L + z * 0x27d4eb2fL;
		n = (n ^ (n >> 13)) * 0x4BF19F61L;
		n = (n ^ (n >> 16)) & 0xFFFFF;
		// The 20-bit mask bounds n to 0..1048575, so the result lies in [0, 1].
		return n / 1048575.0;
	}

	private static double smooth(double t) {
		double c = Math.max(0.0, Math.min(1.0, t));
		// Smoothstep on the clamped input: 0 at 0, 1 at 1, and flat at both ends.
		return c * c * (3.0 - 2.0 * c);
	}
}
