// Stand-in for Forge's ViewportEvent: fired on the game bus while a frame sets up its view, with
// the camera and partial tick; the nested events let listeners change the fog colour and the
// camera's angles.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
  private final Camera camera;
  private final double partialTick;

  protected ViewportEvent(Camera camera, double partialTick) {
    this.camera = camera;
    this.partialTick = partialTick;
  }

  public Camera getCamera() {
    return camera;
  }

  public double getPartialTick() {
    return partialTick;
  }

  /** The fog colour of the frame. */
  public static class ComputeFogColor extends ViewportEvent {
    private float red;
    private float green;
    private float blue;

    public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
      super(camera, partialTick);
      this.red = red;
      this.green = green;
      this.blue = blue;
    }

    public float getRed() {
      return red;
    }

    public float getGreen() {
      return green;
    }

    public float getBlue() {
      return blue;
    }

    public void setRed(float red) {
      this.red = red;
    }

    public void setGreen(float green) {
      this.green = green;
    }

    public void setBlue(float blue) {
      this.blue = blue;
    }
  }

  /** The camera's yaw and pitch for the frame, in degrees (the roll it is made with is not kept). */
  public static class ComputeCameraAngles extends ViewportEvent {
    private float yaw;
    private float pitch;

    public ComputeCameraAngles(Camera camera, double partialTick, float yaw, float pitch, float roll) {
      super(camera, partialTick);
      this.yaw = yaw;
      this.pitch = pitch;
    }

    public float getYaw() {
      return yaw;
    }

    public float getPitch() {
      return pitch;
    }

    public void setYaw(float yaw) {
      this.yaw = yaw;
    }

    public void setPitch(float pitch) {
      this.pitch = pitch;
    }
  }
}
