// Stand-in for Rimulib's CameraPose (1.20.1): where a cutscene's camera is, what it looks at, its
// field of view and roll (degrees).
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.world.phys.Vec3;

public record CameraPose(Vec3 eye, Vec3 lookAt, float fov, float roll) {
  /** The pose part way (0..1) from this one to another. */
  public CameraPose mix(CameraPose to, float t) {
    return new CameraPose(eye.m_165921_(to.eye, t), lookAt.m_165921_(to.lookAt, t), fov + (to.fov - fov) * t, roll + (to.roll - roll) * t);
  }

  /** The yaw that looks from the eye to the point (0 looks south, +z), in degrees. */
  public float yaw() {
    Vec3 d = lookAt.m_82546_(eye);
    return (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
  }

  /** The pitch that looks from the eye to the point (positive looks down), in degrees. */
  public float pitch() {
    Vec3 d = lookAt.m_82546_(eye);
    return (float) Math.toDegrees(Math.atan2(-d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_)));
  }
}
