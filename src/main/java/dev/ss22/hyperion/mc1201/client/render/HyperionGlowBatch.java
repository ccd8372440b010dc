/*
 * Turns glow shapes in world coordinates into textured quads for one frame. Each quad takes one
 * cell of the glow atlas (one column per shape, one row per variant), a 0xRRGGBB colour and an
 * alpha clamped to 0..1, and goes to the sink as four camera-relative vertices. Billboards, rects
 * and bars face the camera through its left and up axes; flat discs lie level and walls stand
 * upright. A shape whose centre lies beyond far is drawn scaled toward the camera so that it
 * stays inside the far clipping plane and keeps its size on screen. Sizes are half-extents;
 * widths and heights are full.
 */
package dev.ss22.hyperion.mc1201.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** One frame's glow quads, written through a sink. */
public final class HyperionGlowBatch {
    /** Atlas cells: one column per shape, one row per variant. */
    static final int COLUMNS = 16;
    static final int ROWS = 8;

    /** Receives one vertex: camera-relative position, atlas UV and colour. */
    @FunctionalInterface
    public interface Sink {
        void accept(float x, float y, float z, float u, float v, float r, float g, float b, float a);
    }

    private final Sink sink;
    private final Vec3 camera;
    private final Vec3 right;
    private final Vec3 up;
    private final double far;

    public HyperionGlowBatch(Sink sink, Vec3 camera, Vector3f left, Vector3f up, double far) {
        this.sink = sink;
        this.camera = camera;
        this.right = new Vec3(-left.x, -left.y, -left.z);
        this.up = new Vec3(up.x, up.y, up.z);
        this.far = far;
    }

    public Vec3 camera() {
        return camera;
    }

    public void billboard(Vec3 at, double size, int shape, int rgb, float alpha) {
        billboard(at, size, shape, 0, rgb, alpha, 0.0);
    }

    /** Camera-facing square, turned by roll radians on screen. */
    public void billboard(Vec3 at, double size, int shape, int variant, int rgb, float alpha, double roll) {
        double cos = Math.cos(roll) * size, sin = Math.sin(roll) * size;
        quad(at, right.m_82490_(cos).m_82549_(up.m_82490_(sin)), up.m_82490_(cos).m_82546_(right.m_82490_(sin)), shape, variant, rgb, alpha);
    }

    /** A billboard moved pull blocks toward the camera (at most halfway), so nearby geometry hides less of it. */
    public void billboardPulled(Vec3 at, double pull, double size, int shape, int variant, int rgb, float alpha, double roll) {
        Vec3 toward = camera.m_82546_(at);
        double length = toward.m_82553_();
        Vec3 pulled = length < 1.0e-6 ? at : at.m_82549_(toward.m_82490_(Math.min(pull, length * 0.5) / length));
        billboard(pulled, size, shape, variant, rgb, alpha, roll);
    }

    /** The on-screen angle of dir, in the roll convention of billboard. */
    public double screenAngle(Vec3 at, Vec3 dir) {
        return Math.atan2(dir.m_82526_(up), dir.m_82526_(right));
    }

    /** Camera-facing rectangle, width across the screen and height up it. */
    public void rect(Vec3 at, double width, double height, int shape, int variant, int rgb, float alpha) {
        quad(at, right.m_82490_(width * 0.5), up.m_82490_(height * 0.5), shape, variant, rgb, alpha);
    }

    /** Level quad around centre, sizeA along the horizontal axis and sizeB across it. */
    public void flat(Vec3 centre, Vec3 axis, double sizeA, double sizeB, int shape, int variant, int rgb, float alpha) {
        quad(centre, axis.m_82490_(sizeA), new Vec3(-axis.f_82481_, 0.0, axis.f_82479_).m_82490_(sizeB), shape, variant, rgb, alpha);
    }

    /** Upright quad standing on the segment from a to b. */
    public void wall(Vec3 a, Vec3 b, double height, int shape, int variant, int rgb, float alpha) {
        Vec3 half = b.m_82546_(a).m_82490_(0.5);
        Vec3 rise = new Vec3(0.0, height * 0.5, 0.0);
        quad(a.m_82549_(half).m_82549_(rise), half, rise, shape, variant, rgb, alpha);
    }

    public void bar(Vec3 a, Vec3 b, double width, int shape, int variant, int rgb, float alpha) {
        ribbon(a, b, Vec3.f_82478_, width, width, 1, shape, variant, rgb, alpha);
    }

    /** Vertical bar from base up by height. */
    public void column(Vec3 base, double height, double width, int shape, int variant, int rgb, float alpha) {
        bar(base, base.m_82520_(0.0, height, 0.0), width, shape, variant, rgb, alpha);
    }

    /**
     * Camera-facing strip from one end to the other in segments, its middle pushed out by bend
     * (falling off to nothing at both ends) and its width going from widthFrom to widthTo.
     */
    public void ribbon(Vec3 from, Vec3 to, Vec3 bend, double widthFrom, double widthTo, int segments, int shape, int variant, int rgb, float alpha) {
        int steps = Math.max(1, segments);
        Vec3 along = to.m_82546_(from);
        Vec3 p0 = from;
        Vec3 s0 = side(along, p0, widthFrom);
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 p1 = from.m_82549_(along.m_82490_(t)).m_82549_(bend.m_82490_(4.0 * t * (1.0 - t)));
            Vec3 s1 = side(along, p1, widthFrom + (widthTo - widthFrom) * t);
            emit(p0.m_82546_(s0), p1.m_82546_(s1), p1.m_82549_(s1), p0.m_82549_(s0), (float) ((i - 1) / (double) steps), (float) t,
                    shape, variant, rgb, alpha);
            p0 = p1;
            s0 = s1;
        }
    }

    /** Half the width, across the strip direction and the line of sight. */
    private Vec3 side(Vec3 along, Vec3 at, double width) {
        Vec3 cross = along.m_82537_(at.m_82546_(camera));
        double length = cross.m_82553_();
        return length < 1.0e-9 ? right.m_82490_(width * 0.5) : cross.m_82490_(width * 0.5 / length);
    }

    private void quad(Vec3 centre, Vec3 a, Vec3 b, int shape, int variant, int rgb, float alpha) {
        emit(centre.m_82546_(a).m_82546_(b), centre.m_82549_(a).m_82546_(b), centre.m_82549_(a).m_82549_(b), centre.m_82546_(a).m_82549_(b), 0.0F, 1.0F,
                shape, variant, rgb, alpha);
    }

    /**
     * Writes corners p0..p3; u runs from u0 (p0, p3) to u1 (p1, p2) inside the cell and v from 0
     * (p0, p1) to 1 (p2, p3).
     */
    private void emit(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float u0, float u1, int shape, int variant, int rgb, float alpha) {
        float a = Math.min(1.0F, alpha);
        if (!(a > 0.0F)) return;
        float r = (rgb >> 16 & 255) / 255.0F, g = (rgb >> 8 & 255) / 255.0F, bl = (rgb & 255) / 255.0F;
        float cu = Math.max(0, Math.min(COLUMNS - 1, shape)), cv = Math.max(0, Math.min(ROWS - 1, variant));
        double distance = p0.m_82549_(p2).m_82490_(0.5).m_82554_(camera);
        double scale = distance > far ? far / distance : 1.0;
        Vec3[] corners = {p0, p1, p2, p3};
        for (int i = 0; i < 4; i++) {
            Vec3 p = corners[i].m_82546_(camera).m_82490_(scale);
            float u = (cu + (i == 1 || i == 2 ? u1 : u0)) / COLUMNS;
            float v = (cv + (i >= 2 ? 1.0F : 0.0F)) / ROWS;
            sink.accept((float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_, u, v, r, g, bl, a);
        }
    }
}
