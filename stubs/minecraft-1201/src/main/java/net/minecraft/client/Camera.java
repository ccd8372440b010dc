// Stand-in for Minecraft 1.20.1's Camera: where the frame is seen from (position, yaw and pitch,
// the entity it follows) and its left and up vectors, as the game's camera keeps them.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
  private Vec3 position = Vec3.f_82478_;
  private Entity entity;
  private float yRot;
  private float xRot;
  private final Vector3f forwards = new Vector3f(0, 0, 1);
  private final Vector3f left = new Vector3f(1, 0, 0);
  private final Vector3f up = new Vector3f(0, 1, 0);

  /** Follows the entity's eyes and look, first person (the game's setup). */
  public void setup(Entity entity, float partialTick) {
    this.entity = entity;
    place(entity.m_20299_(partialTick), entity.m_146908_(), entity.m_146909_());
  }

  /** Places the camera (the game's setPosition and setRotation together). */
  public void place(Vec3 position, float yaw, float pitch) {
    this.position = position;
    this.yRot = yaw;
    this.xRot = pitch;
    Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0f);
    forwards.set(0, 0, 1).rotate(rotation);
    left.set(1, 0, 0).rotate(rotation);
    up.set(0, 1, 0).rotate(rotation);
  }

  /** getPosition */
  public Vec3 m_90583_() {
    return position;
  }

  /** getLookVector */
  public Vector3f m_253058_() {
    return forwards;
  }

  /** getLeftVector */
  public Vector3f m_252775_() {
    return left;
  }

  /** getUpVector */
  public Vector3f m_253028_() {
    return up;
  }

  /** getFluidInCamera: the stand-in's levels hold no fluids. */
  public FogType m_167685_() {
    return FogType.NONE;
  }

  /** getEntity */
  public Entity m_90592_() {
    return entity;
  }
}
