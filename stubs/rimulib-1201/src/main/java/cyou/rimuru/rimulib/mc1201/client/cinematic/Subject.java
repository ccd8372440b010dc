// Stand-in for Rimulib's Subject (1.20.1): what a cutscene films: where its feet are and which way
// it faces.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

import net.minecraft.world.phys.Vec3;

public interface Subject {
  Vec3 feet(float partialTick);

  Vec3 forward();

  /** The point turned about the centre's vertical axis by the angle (degrees, counter-clockwise seen from above). */
  static Vec3 orbit(Vec3 point, Vec3 centre, float turnDegrees) {
    double a = Math.toRadians(turnDegrees);
    double dx = point.f_82479_ - centre.f_82479_;
    double dz = point.f_82481_ - centre.f_82481_;
    double cos = Math.cos(a);
    double sin = Math.sin(a);
    return new Vec3(centre.f_82479_ + dx * cos + dz * sin, point.f_82480_, centre.f_82481_ - dx * sin + dz * cos);
  }
}
