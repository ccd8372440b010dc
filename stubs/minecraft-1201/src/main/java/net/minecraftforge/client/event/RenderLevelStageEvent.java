// Stand-in for Forge's RenderLevelStageEvent: fired on the game bus at each stage of drawing the
// level in a frame, with the frame's pose, projection, partial tick and camera.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
  private final Stage stage;
  private final PoseStack poseStack;
  private final Matrix4f projectionMatrix;
  private final float partialTick;
  private final Camera camera;

  public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Matrix4f projectionMatrix, float partialTick, Camera camera) {
    this.stage = stage;
    this.poseStack = poseStack;
    this.projectionMatrix = projectionMatrix;
    this.partialTick = partialTick;
    this.camera = camera;
  }

  public Stage getStage() {
    return stage;
  }

  public PoseStack getPoseStack() {
    return poseStack;
  }

  public Matrix4f getProjectionMatrix() {
    return projectionMatrix;
  }

  public float getPartialTick() {
    return partialTick;
  }

  public Camera getCamera() {
    return camera;
  }

  /** The stages, in the order a frame passes them. */
  public enum Stage {
    AFTER_SKY,
    AFTER_WEATHER,
    AFTER_LEVEL
  }
}
