// Stand-in for Minecraft 1.20.1's Vec3: an immutable 3D vector, with the SRG names the mod calls.
package net.minecraft.world.phys;

import org.joml.Vector3f;

public class Vec3 {
  /** ZERO. */
  public static final Vec3 f_82478_ = new Vec3(0, 0, 0);

  /** x. */
  public final double f_82479_;
  /** y. */
  public final double f_82480_;
  /** z. */
  public final double f_82481_;

  public Vec3(double x, double y, double z) {
    this.f_82479_ = x;
    this.f_82480_ = y;
    this.f_82481_ = z;
  }

  public Vec3(Vector3f v) {
    this(v.x(), v.y(), v.z());
  }

  /** normalize: the unit vector, or ZERO for a vector too short to have a direction. */
  public Vec3 m_82541_() {
    double len = Math.sqrt(m_82556_());
    return len < 1.0e-4 ? f_82478_ : new Vec3(f_82479_ / len, f_82480_ / len, f_82481_ / len);
  }

  /** lengthSqr. */
  public double m_82556_() {
    return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_;
  }

  /** length. */
  public double m_82553_() {
    return Math.sqrt(m_82556_());
  }

  /** dot. */
  public double m_82526_(Vec3 o) {
    return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
  }

  /** cross. */
  public Vec3 m_82537_(Vec3 o) {
    return new Vec3(f_82480_ * o.f_82481_ - f_82481_ * o.f_82480_,
        f_82481_ * o.f_82479_ - f_82479_ * o.f_82481_,
        f_82479_ * o.f_82480_ - f_82480_ * o.f_82479_);
  }

  /** add. */
  public Vec3 m_82549_(Vec3 o) {
    return new Vec3(f_82479_ + o.f_82479_, f_82480_ + o.f_82480_, f_82481_ + o.f_82481_);
  }

  /** add(x, y, z). */
  public Vec3 m_82520_(double x, double y, double z) {
    return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
  }

  /** subtract. */
  public Vec3 m_82546_(Vec3 o) {
    return new Vec3(f_82479_ - o.f_82479_, f_82480_ - o.f_82480_, f_82481_ - o.f_82481_);
  }

  /** subtract(x, y, z). */
  public Vec3 m_82492_(double x, double y, double z) {
    return new Vec3(f_82479_ - x, f_82480_ - y, f_82481_ - z);
  }

  /** scale. */
  public Vec3 m_82490_(double k) {
    return new Vec3(f_82479_ * k, f_82480_ * k, f_82481_ * k);
  }

  /** multiply(x, y, z), component by component. */
  public Vec3 m_82542_(double x, double y, double z) {
    return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
  }

  /** distanceTo. */
  public double m_82554_(Vec3 o) {
    return Math.sqrt(m_82557_(o));
  }

  /** distanceToSqr. */
  public double m_82557_(Vec3 o) {
    double dx = f_82479_ - o.f_82479_, dy = f_82480_ - o.f_82480_, dz = f_82481_ - o.f_82481_;
    return dx * dx + dy * dy + dz * dz;
  }

  /** lerp towards o by t. */
  public Vec3 m_165921_(Vec3 o, double t) {
    return new Vec3(f_82479_ + (o.f_82479_ - f_82479_) * t, f_82480_ + (o.f_82480_ - f_82480_) * t,
        f_82481_ + (o.f_82481_ - f_82481_) * t);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Vec3 v && Double.compare(v.f_82479_, f_82479_) == 0
        && Double.compare(v.f_82480_, f_82480_) == 0 && Double.compare(v.f_82481_, f_82481_) == 0;
  }

  @Override
  public int hashCode() {
    return Double.hashCode(f_82479_) * 31 * 31 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_);
  }

  @Override
  public String toString() {
    return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
  }
}
