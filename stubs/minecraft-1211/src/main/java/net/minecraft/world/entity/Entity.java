// Stand-in for Minecraft 1.21.1's Entity: a thing in a level with a position, a look, fire and removal.
// Entities do not move by themselves: the stand-in has no physics, so they stay where they are put, and
// nothing mounts another, so no entity rides.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

	private final int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private final Level level;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;
	private int remainingFireTicks;
	private RemovalReason removalReason;
	public int tickCount;
	protected final RandomSource random = RandomSource.create();

	protected Entity(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}

	public RandomSource getRandom() {
		return random;
	}

	public Component getName() {
		// Gives the class name, where the game shows a custom name or the entity type's name.
		return Component.literal(getClass().getSimpleName());
	}

	public DamageSources damageSources() {
		return level.damageSources();
	}

	// ---- position and look -------------------------------------------------

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void teleportTo(double x, double y, double z) {
		setPos(x, y, z);
	}

	public float getYRot() {
		return yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setYRot(float yRot) {
		// Any value is stored, non-finite ones too, where the game ignores non-finite angles;
		// setXRot below likewise lets NaN through its clamp.
		this.yRot = yRot;
	}

	public void setXRot(float xRot) {
		this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
	}

	public float getBbWidth() {
		// Gives every entity a fixed player-sized box, where the game takes width and height from
		// the entity type.
		return 0.6F;
	}

	public float getBbHeight() {
		return 1.8F;
	}

	public float getEyeHeight() {
		return getBbHeight() * 0.85F;
	}

	public AABB getBoundingBox() {
		double w = getBbWidth() / 2.0;
		return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
	}

	public Vec3 getEyePosition() {
		return new Vec3(x, y + getEyeHeight(), z);
	}

	public Vec3 getEyePosition(float partialTick) {
		// Ignores partialTick, where the game interpolates from the previous tick's position.
		return getEyePosition();
	}

	/** The unit look vector from the pitch (xRot) and yaw (yRot), as the game computes it. */
	public Vec3 getViewVector(float partialTick) {
		float pitch = xRot * ((float) Math.PI / 180F);
		float yaw = -yRot * ((float) Math.PI / 180F);
		float cosYaw = Mth.cos(yaw);
		float sinYaw = Mth.sin(yaw);
		float cosPitch = Mth.cos(pitch);
		float sinPitch = Mth.sin(pitch);
		return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
	}

	public Vec3 getLookAngle() {
		return getViewVector(1.0F);
	}

	public double distanceToSqr(Vec3 p) {
		double dx = x - p.x, dy = y - p.y, dz = z - p.z;
		return dx * dx + dy * dy + dz * dz;
	}

	// ---- riding -----------------------------------------------------------

	public void stopRiding() {
	}

	public boolean isPassenger() {
		return false;
	}

	public Entity getRootVehicle() {
		return this;
	}

	public boolean isPassengerOfSameVehicle(Entity other) {
		return getRootVehicle() == other.getRootVehicle();
	}

	// ---- life, damage and fire ---------------------------------------------

	public boolean isSpectator() {
		return false;
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public void remove(RemovalReason reason) {
		if (removalReason == null) {
			removalReason = reason;
		}
	}

	public boolean isInvulnerableTo(DamageSource source) {
		// Only removal makes an entity invulnerable here; the game also checks its invulnerable
		// flag and fire or fall immunity.
		return isRemoved();
	}

	/** A plain entity takes no damage; living ones override. */
	public boolean hurt(DamageSource source, float amount) {
		return false;
	}

	public void resetFallDistance() {
	}

	public void setRemainingFireTicks(int ticks) {
		remainingFireTicks = ticks;
	}

	public void igniteForSeconds(float seconds) {
		igniteForTicks(Mth.floor(seconds * 20.0F));
	}

	public void igniteForTicks(int ticks) {
		if (remainingFireTicks < ticks) {
			setRemainingFireTicks(ticks);
		}
	}

	public boolean isOnFire() {
		return remainingFireTicks > 0;
	}

	/** One game tick: burning hurts once a second while the fire lasts. */
	public void tick() {
		tickCount++;
		if (remainingFireTicks > 0) {
			// There is no fire-immunity or water check here, unlike the game's fire handling.
			if (remainingFireTicks % 20 == 0) {
				hurt(damageSources().onFire(), 1.0F);
			}
			remainingFireTicks--;
		}
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
				getName().getString(), id, x, y, z);
	}

	public enum RemovalReason {
		KILLED
	}
}
