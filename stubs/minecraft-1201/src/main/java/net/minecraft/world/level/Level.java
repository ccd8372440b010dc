// Stand-in for Minecraft 1.20.1's Level: a world holding blocks (flat layered ground plus every block
// set since), heightmaps read from those blocks, game and day time, rain, entities and sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
  private static final ResourceKey<Registry<Level>> DIMENSION =
      ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));
  /** OVERWORLD. */
  public static final ResourceKey<Level> f_46428_ =
      ResourceKey.m_135785_(DIMENSION, new ResourceLocation("minecraft", "overworld"));

  private static final BlockState AIR = Blocks.f_50016_.m_49966_();

  private final ResourceKey<Level> dimension;
  private final int minY = -64;
  private final int height = 384;
  /** The top of the flat ground: the first free y above the grass. */
  private final int ground;
  /** Chunks within this many chunks of 0,0 (Chebyshev) count as loaded. */
  private int loadedRadius = 32;
  /**
   * Every block set since the level was made, by column, as runs: each key is the lowest y of a run
   * of one block up to the next key; a null run is the untouched ground.
   */
  private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
  private long blockChanges;
  protected long gameTime;
  protected long dayTime;
  protected boolean raining;
  protected final List<Entity> entities = new ArrayList<>();
  private final List<Sound> sounds = new ArrayList<>();
  /** Where the level reports hurts, deaths and sounds, as lines of text (the start prints them). */
  public Consumer<String> report = line -> {};

  /** A flat level: bedrock at the bottom, stone, three dirt and a grass layer ending just below ground. */
  protected Level(ResourceKey<Level> dimension, int ground) {
    this.dimension = dimension;
    this.ground = ground;
  }

  /** A sound some player or everyone heard. */
  public record Sound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

  // ------------------------------------------------------------------------------ blocks

  private static long column(int x, int z) {
    return ((long) x << 32) | (z & 0xFFFFFFFFL);
  }

  /** The untouched ground at a height. */
  private BlockState base(int y) {
    if (y == minY) return Blocks.f_50752_.m_49966_();
    if (y < ground - 4) return Blocks.f_50069_.m_49966_();
    if (y < ground - 1) return Blocks.f_50493_.m_49966_();
    if (y == ground - 1) return Blocks.f_50440_.m_49966_();
    return AIR;
  }

  /** getBlockState. */
  public BlockState m_8055_(BlockPos pos) {
    int y = pos.m_123342_();
    if (y < minY || y >= minY + height) return AIR;
    TreeMap<Integer, BlockState> col = columns.get(column(pos.m_123341_(), pos.m_123343_()));
    Map.Entry<Integer, BlockState> run = col == null ? null : col.floorEntry(y);
    return run != null && run.getValue() != null ? run.getValue() : base(y);
  }

  /** Sets a block; false outside the build height or when nothing changed (the stand-in's own). */
  public boolean setBlock(BlockPos pos, BlockState state) {
    int y = pos.m_123342_();
    return fill(pos.m_123341_(), pos.m_123343_(), y, y + 1, state) > 0;
  }

  /** Sets the blocks of a column from y {@code from} up to, not including, {@code to}; returns how many changed. */
  public int fill(int x, int z, int from, int to, BlockState state) {
    from = Math.max(from, minY);
    to = Math.min(to, minY + height);
    if (from >= to) return 0;
    TreeMap<Integer, BlockState> col = columns.computeIfAbsent(column(x, z), k -> new TreeMap<>());
    int changed = 0;
    for (int y = from; y < to; y++) {
      Map.Entry<Integer, BlockState> run = col.floorEntry(y);
      if ((run != null && run.getValue() != null ? run.getValue() : base(y)) != state) changed++;
    }
    if (changed == 0) return 0;
    // The run above goes on as before; the new run replaces those inside and merges with equal neighbours.
    Map.Entry<Integer, BlockState> above = col.floorEntry(to);
    BlockState after = above == null ? null : above.getValue();
    col.subMap(from, true, to, false).clear();
    if (!col.containsKey(to)) col.put(to, after);
    col.put(from, state);
    Map.Entry<Integer, BlockState> below = col.lowerEntry(from);
    if (below != null && below.getValue() == state) col.remove(from);
    if (col.get(to) == state) col.remove(to);
    blockChanges += changed;
    return changed;
  }

  /** How many blocks have been changed since the level was made. */
  public long blockChanges() {
    return blockChanges;
  }

  /** getHeight: the first y above the column's highest block of that kind; the bottom when none. */
  public int m_6924_(Heightmap.Types type, int x, int z) {
    if (!m_7232_(x >> 4, z >> 4)) return minY;
    TreeMap<Integer, BlockState> col = columns.get(column(x, z));
    int y = ground - 1;
    if (col != null && !col.isEmpty()) y = Math.max(y, col.lastKey());
    for (; y >= minY; y--) {
      if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
    }
    return minY;
  }

  /** getMinBuildHeight. */
  public int m_141937_() {
    return minY;
  }

  /** getHeight: how many blocks tall the world is. */
  public int m_141928_() {
    return height;
  }

  /** hasChunkAt. */
  public boolean m_46805_(BlockPos pos) {
    return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
  }

  /** hasChunk. */
  public boolean m_7232_(int chunkX, int chunkZ) {
    return Math.abs(chunkX) <= loadedRadius && Math.abs(chunkZ) <= loadedRadius;
  }

  /** getChunk. */
  public LevelChunk m_6325_(int chunkX, int chunkZ) {
    return new LevelChunk();
  }

  /** clip: walks the ray block by block and stops at the first block the context stops at. */
  public BlockHitResult m_45547_(ClipContext ctx) {
    Vec3 from = ctx.from();
    Vec3 to = ctx.to();
    double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
    int x = floor(from.f_82479_), y = floor(from.f_82480_), z = floor(from.f_82481_);
    if (ctx.stopsAt(m_8055_(new BlockPos(x, y, z)))) return new BlockHitResult(from, false);
    int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
    double tdx = dx == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dx);
    double tdy = dy == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dy);
    double tdz = dz == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dz);
    double tx = dx > 0 ? (x + 1 - from.f_82479_) * tdx : dx < 0 ? (from.f_82479_ - x) * tdx : Double.POSITIVE_INFINITY;
    double ty = dy > 0 ? (y + 1 - from.f_82480_) * tdy : dy < 0 ? (from.f_82480_ - y) * tdy : Double.POSITIVE_INFINITY;
    double tz = dz > 0 ? (z + 1 - from.f_82481_) * tdz : dz < 0 ? (from.f_82481_ - z) * tdz : Double.POSITIVE_INFINITY;
    while (true) {
      double t;
      if (tx <= ty && tx <= tz) {
        t = tx;
        x += sx;
        tx += tdx;
      } else if (ty <= tz) {
        t = ty;
        y += sy;
        ty += tdy;
      } else {
        t = tz;
        z += sz;
        tz += tdz;
      }
      if (t > 1.0) return new BlockHitResult(to, true);
      BlockPos pos = new BlockPos(x, y, z);
      if (ctx.stopsAt(m_8055_(pos))) {
        return new BlockHitResult(new Vec3(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t), false);
      }
    }
  }

  private static int floor(double v) {
    return (int) Math.floor(v);
  }

  // ------------------------------------------------------------------------------ time and weather

  /** dimension. */
  public ResourceKey<Level> m_46472_() {
    return dimension;
  }

  /** dimensionType. */
  public DimensionType m_6042_() {
    return DimensionType.OVERWORLD;
  }

  /** getGameTime. */
  public long m_46467_() {
    return gameTime;
  }

  /** getDayTime. */
  public long m_46468_() {
    return dayTime;
  }

  /** dayTime (LevelTimeAccess). */
  public long m_8044_() {
    return dayTime;
  }

  /** isRaining. */
  public boolean m_46471_() {
    return raining;
  }

  /** getRainLevel: 1 while it rains. */
  public float m_46722_(float partialTick) {
    return raining ? 1f : 0f;
  }

  public void setDayTime(long dayTime) {
    this.dayTime = dayTime;
  }

  public void setRaining(boolean raining) {
    this.raining = raining;
  }

  // ------------------------------------------------------------------------------ entities and sounds

  /** Puts an entity into the level (the stand-in's own; the game's addFreshEntity). */
  public void addEntity(Entity entity) {
    if (!entities.contains(entity)) entities.add(entity);
  }

  /** Takes an entity out of the level. */
  public void removeEntity(Entity entity) {
    entities.remove(entity);
  }

  /** getEntities: those whose box meets {@code box}, other than {@code except}, that pass the filter. */
  public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
    List<Entity> out = new ArrayList<>();
    for (Entity e : List.copyOf(entities)) {
      if (e != except && e.box().intersects(box) && (filter == null || filter.test(e))) out.add(e);
    }
    return out;
  }

  /** playSound: heard by everyone but {@code except} (null: everyone). */
  public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    sounds.add(new Sound(except, pos, sound, source, volume, pitch));
    report.accept("sound " + sound + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
  }

  /** Every sound played in the level, oldest first. */
  public List<Sound> sounds() {
    return List.copyOf(sounds);
  }
}
