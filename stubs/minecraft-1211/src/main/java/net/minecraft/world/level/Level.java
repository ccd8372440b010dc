// Stand-in for Minecraft 1.21.1's Level: a world holding blocks (a flat generator under stored changes),
// loaded chunks, heightmaps read from the blocks, game and day time, rain, entities and ray clips.
// A client level can mirror a server level's blocks, time and weather, as a synced client would see them.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
	public static final ResourceKey<Level> OVERWORLD = dim("overworld");

	private static final int MIN_Y = -64;
	private static final int HEIGHT = 384;

	private final ResourceKey<Level> dimension;
	protected final State state;
	private final List<Entity> entities = new ArrayList<>();
	private final DamageSources damageSources = new DamageSources();

	/** A level with its own blocks, generated from the flat layers (bottom first, from the minimum build height). */
	protected Level(ResourceKey<Level> dimension, BlockState[] layers) {
		this.dimension = dimension;
		this.state = new State(layers);
	}

	/** A level that sees another level's blocks, time and weather. */
	protected Level(ResourceKey<Level> dimension, Level mirror) {
		this.dimension = dimension;
		this.state = mirror.state;
	}

	private static ResourceKey<Level> dim(String name) {
		return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public DamageSources damageSources() {
		return damageSources;
	}

	/** What happened in this level, in order (hurts, deaths, sounds), for the stand-in's start to print. */
	public List<String> journal() {
		return state.journal;
	}

	// ---- height and chunks ------------------------------------------------

	public int getMinBuildHeight() {
		return MIN_Y;
	}

	public int getHeight() {
		return HEIGHT;
	}

	public int getMaxBuildHeight() {
		return MIN_Y + HEIGHT;
	}

	public boolean isOutsideBuildHeight(int y) {
		return y < getMinBuildHeight() || y >= getMaxBuildHeight();
	}

	public boolean isOutsideBuildHeight(BlockPos pos) {
		return isOutsideBuildHeight(pos.getY());
	}

	private static long chunkKey(int cx, int cz) {
		return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
	}

	public boolean hasChunk(int cx, int cz) {
		return state.loaded.contains(chunkKey(cx, cz));
	}

	public boolean hasChunkAt(BlockPos pos) {
		return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
	}

	public boolean isLoaded(BlockPos pos) {
		return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
	}

	/** The chunk at these chunk coordinates, loading it when it is not loaded. */
	public LevelChunk getChunk(int cx, int cz) {
		state.loaded.add(chunkKey(cx, cz));
		return new LevelChunk();
	}

	/** Loads the chunks within radius (in chunks) of a block position. */
	public void loadChunksAround(double x, double z, int radius) {
		int cx = Mth.floor(x) >> 4;
		int cz = Mth.floor(z) >> 4;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				state.loaded.add(chunkKey(cx + dx, cz + dz));
			}
		}
	}

	// ---- blocks -----------------------------------------------------------

	public BlockState getBlockState(BlockPos pos) {
		if (isOutsideBuildHeight(pos)) {
			return Blocks.AIR.defaultBlockState();
		}
		BlockState stored = state.blocks.get(pos);
		if (stored != null) {
			return stored;
		}
		int layer = pos.getY() - MIN_Y;
		return layer < state.layers.length ? state.layers[layer] : Blocks.AIR.defaultBlockState();
	}

	/** Places a block; false when nothing changed or the position is outside the world. */
	public boolean setBlock(BlockPos pos, BlockState blockState, int flags) {
		if (isOutsideBuildHeight(pos)) {
			return false;
		}
		if (getBlockState(pos) == blockState) {
			return false;
		}
		state.blocks.put(pos.immutable(), blockState);
		if (!blockState.isAir()) {
			state.highest = Math.max(state.highest, pos.getY());
		}
		state.changes++;
		return true;
	}

	/** How many block changes this level has seen (the stand-in's own count). */
	public long blockChanges() {
		return state.changes;
	}

	/** The y just above the highest block the height map counts in the column, or the minimum build height. */
	public int getHeight(Heightmap.Types type, int x, int z) {
		int top = Math.min(getMaxBuildHeight() - 1, Math.max(state.highest, MIN_Y + state.layers.length - 1));
		Predicate<BlockState> counts = type.isOpaque();
		for (int y = top; y >= MIN_Y; y--) {
			if (counts.test(getBlockState(new BlockPos(x, y, z)))) {
				return y + 1;
			}
		}
		return MIN_Y;
	}

	/** Marches the ray block by block and stops at the first block whose shape stops it. */
	public BlockHitResult clip(ClipContext ctx) {
		Vec3 from = ctx.getFrom();
		Vec3 to = ctx.getTo();
		Vec3 d = to.subtract(from);
		int bx = Mth.floor(from.x), by = Mth.floor(from.y), bz = Mth.floor(from.z);
		int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
		double dtx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
		double dty = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
		double dtz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
		double tx = sx == 0 ? Double.MAX_VALUE : dtx * (sx > 0 ? bx + 1 - from.x : from.x - bx);
		double ty = sy == 0 ? Double.MAX_VALUE : dty * (sy > 0 ? by + 1 - from.y : from.y - by);
		double tz = sz == 0 ? Double.MAX_VALUE : dtz * (sz > 0 ? bz + 1 - from.z : from.z - bz);
		double t = 0.0;
		Direction face = Direction.getNearest(-d.x, -d.y, -d.z);
		while (t <= 1.0) {
			BlockPos pos = new BlockPos(bx, by, bz);
			BlockState here = getBlockState(pos);
			if (!ctx.getBlockShape(here, this, pos).isEmpty()) {
				return new BlockHitResult(from.add(d.scale(t)), face, pos, t == 0.0);
			}
			if (tx <= ty && tx <= tz) {
				t = tx;
				tx += dtx;
				bx += sx;
				face = sx > 0 ? Direction.WEST : Direction.EAST;
			} else if (ty <= tz) {
				t = ty;
				ty += dty;
				by += sy;
				face = sy > 0 ? Direction.DOWN : Direction.UP;
			} else {
				t = tz;
				tz += dtz;
				bz += sz;
				face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
			}
		}
		return BlockHitResult.miss(to, Direction.getNearest(d.x, d.y, d.z), BlockPos.containing(to.x, to.y, to.z));
	}

	// ---- time and weather -------------------------------------------------

	public long getGameTime() {
		return state.gameTime;
	}

	public long getDayTime() {
		return state.dayTime;
	}

	public boolean isRaining() {
		return state.rainLevel > 0.2F;
	}

	public float getRainLevel(float partialTick) {
		return state.rainLevel;
	}

	/** Advances the game and day clocks. */
	protected void advanceTime() {
		state.gameTime++;
		state.dayTime++;
	}

	// ---- entities and sounds ----------------------------------------------

	public boolean addFreshEntity(Entity entity) {
		if (entity.level() != this || entities.contains(entity)) {
			return false;
		}
		entities.add(entity);
		return true;
	}

	/** Entities whose box meets the area, other than except, that pass the filter. */
	public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
		List<Entity> out = new ArrayList<>();
		for (Entity e : entities) {
			if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) {
				out.add(e);
			}
		}
		return out;
	}

	/** Ticks every entity and drops the removed ones. */
	protected void tickEntities() {
		for (Entity e : List.copyOf(entities)) {
			if (!e.isRemoved()) {
				e.tick();
			}
		}
		entities.removeIf(Entity::isRemoved);
	}

	public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	/** Plays a sound at a point to everyone near it but except (recorded in the journal). */
	public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
			float volume, float pitch) {
		journal().add(String.format(java.util.Locale.ROOT, "sound %s (%s) at %.1f %.1f %.1f, volume %.2f, pitch %.2f",
				sound.getLocation(), source.name().toLowerCase(java.util.Locale.ROOT), x, y, z, volume, pitch));
	}

	/** The blocks, clocks and weather a level and its mirrors share. */
	protected static final class State {
		final BlockState[] layers;
		final Map<BlockPos, BlockState> blocks = new HashMap<>();
		final Set<Long> loaded = new HashSet<>();
		final List<String> journal = new ArrayList<>();
		int highest = Integer.MIN_VALUE;
		long changes;
		long gameTime;
		long dayTime;
		float rainLevel;

		State(BlockState[] layers) {
			this.layers = layers.clone();
		}
	}

	protected void setDayTimeRaw(long time) {
		state.dayTime = time;
	}

	protected void setWeatherRaw(float rain) {
		state.rainLevel = rain;
	}
}
