// Stand-in for Minecraft 1.20.1's Entity: something in a level with an id, a UUID, a position, a look
// (yaw and pitch), a vehicle, fall distance and fire.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
  private static final AtomicInteger IDS = new AtomicInteger();

  protected Level level;
  private final int id = IDS.incrementAndGet();
  protected final UUID uuid;
  protected final String name;
  protected final float width;
  protected final float height;
  protected double x, y, z;
  protected float yRot, xRot;
  protected Entity vehicle;
  protected boolean removed;
  protected float fallDistance;
  protected int remainingFireTicks;
  protected final RandomSource random = RandomSource.m_216327_();

  public Entity(Level level, UUID uuid, String name, float width, float height) {
    this.level = level;
    this.uuid = uuid == null ? UUID.randomUUID() : uuid;
    this.name = name;
    this.width = width;
    this.height = height;
  }

  /** getUUID. */
  public UUID m_20148_() {
    return uuid;
  }

  /** getId. */
  public int m_19879_() {
    return id;
  }

  /** level. */
  public Level m_9236_() {
    return level;
  }

  public String name() {
    return name;
  }

  // ------------------------------------------------------------------------------ position and look

  public void setPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Sets the look: yaw (0 looks south, +z; 90 west) and pitch (positive looks down), in degrees. */
  public void setRot(float yaw, float pitch) {
    this.yRot = yaw;
    this.xRot = Math.max(-90f, Math.min(90f, pitch));
  }

  /** getX. */
  public double m_20185_() {
    return x;
  }

  /** getY. */
  public double m_20186_() {
    return y;
  }

  /** getZ. */
  public double m_20189_() {
    return z;
  }

  /** position. */
  public Vec3 m_20182_() {
    return new Vec3(x, y, z);
  }

  /** blockPosition. */
  public BlockPos m_20183_() {
    return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
  }

  /** getYRot. */
  public float m_146908_() {
    return yRot;
  }

  /** getXRot. */
  public float m_146909_() {
    return xRot;
  }

  protected float eyeHeight() {
    return height * 0.85f;
  }

  /** getEyePosition. */
  public Vec3 m_146892_() {
    return new Vec3(x, y + eyeHeight(), z);
  }

  /** getEyePosition(partialTick). */
  public Vec3 m_20299_(float partialTick) {
    return m_146892_();
  }

  /** getLookAngle: the unit vector of yaw and pitch. */
  public Vec3 m_20154_() {
    return m_20252_(1.0f);
  }

  /** getViewVector(partialTick). */
  public Vec3 m_20252_(float partialTick) {
    double pitch = Math.toRadians(xRot);
    double yaw = Math.toRadians(-yRot);
    double cp = Math.cos(pitch);
    return new Vec3(Math.sin(yaw) * cp, -Math.sin(pitch), Math.cos(yaw) * cp);
  }

  /** distanceToSqr. */
  public double m_20238_(Vec3 v) {
    return m_20182_().m_82557_(v);
  }

  /** teleportTo. */
  public void m_6021_(double x, double y, double z) {
    setPos(x, y, z);
  }

  /** The entity's box: its width around the feet, its height up. */
  public AABB box() {
    double h = width / 2.0;
    return new AABB(x - h, y, z - h, x + h, y + height, z + h);
  }

  // ------------------------------------------------------------------------------ riding

  /** isPassenger. */
  public boolean m_20159_() {
    return vehicle != null;
  }

  /** stopRiding. */
  public void m_8127_() {
    vehicle = null;
  }

  private Entity root() {
    Entity e = this;
    while (e.vehicle != null) e = e.vehicle;
    return e;
  }

  /** isPassengerOfSameVehicle. */
  public boolean m_20365_(Entity other) {
    return root() == other.root();
  }

  // ------------------------------------------------------------------------------ state

  /** isSpectator. */
  public boolean m_5833_() {
    return false;
  }

  /** isAlive. */
  public boolean m_6084_() {
    return !removed;
  }

  /** Takes the entity out of its level. */
  public void remove() {
    removed = true;
    if (level != null) level.removeEntity(this);
  }

  /** resetFallDistance. */
  public void m_183634_() {
    fallDistance = 0;
  }

  /** setSecondsOnFire: burns for at least this long. */
  public void m_20254_(int seconds) {
    remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
  }

  public boolean isOnFire() {
    return remainingFireTicks > 0;
  }

  /** getRandom. */
  public RandomSource m_217043_() {
    return random;
  }

  /** One game tick. */
  public void tick() {
    if (remainingFireTicks > 0) remainingFireTicks--;
  }

  @Override
  public String toString() {
    return name + "#" + id;
  }
}
