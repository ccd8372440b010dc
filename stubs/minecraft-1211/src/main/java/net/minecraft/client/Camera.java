// Stand-in for Minecraft 1.21.1's Camera: the eye the frame is drawn from, its position, yaw and
// pitch, the up and left vectors that follow from them, the entity it is attached to and the
// fluid around it.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
	private Vec3 position = Vec3.ZERO;
	private float xRot;
	private float yRot;
	private Entity entity;
	private final Vector3f forwards = new Vector3f(0, 0, 1);
	private final Vector3f up = new Vector3f(0, 1, 0);
	private final Vector3f left = new Vector3f(1, 0, 0);

	/** Puts the camera at an eye looking along yaw and pitch (degrees; yaw 0 faces +z, pitch 90 down). */
	public void setup(Entity entity, Vec3 eye, float yRot, float xRot) {
		this.entity = entity;
		setPosition(eye);
		setRotation(yRot, xRot);
	}

	public void setPosition(Vec3 eye) { this.position = eye; }

	public void setRotation(float yRot, float xRot) {
		this.yRot = yRot;
		this.xRot = xRot;
		double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
		forwards.set((float) (-Math.sin(yaw) * Math.cos(pitch)), (float) -Math.sin(pitch), (float) (Math.cos(yaw) * Math.cos(pitch)));
		left.set((float) Math.cos(yaw), 0.0f, (float) Math.sin(yaw));
		forwards.cross(left, up).normalize();
	}

	public Vec3 getPosition() { return position; }

	public float getXRot() { return xRot; }

	public float getYRot() { return yRot; }

	public Vector3f getLookVector() { return forwards; }

	public Vector3f getUpVector() { return up; }

	public Vector3f getLeftVector() { return left; }

	public Entity getEntity() { return entity; }

	/** The camera stands in air: the flat level has no water or lava. */
	public FogType getFluidInCamera() { return FogType.NONE; }
}
