/*
 * Renders a star's name as a glowing wordmark, with a smaller "SS-22" byline above it and a rule,
 * ticks and corner brackets around it, into a HyperionGlowBatch each frame. draw turns the
 * effect's clock into timing factors, tints the palette, picks the name and its scale, and places
 * an anchor relative to the star point. line lays each character's strokes on a grid, first as
 * points of light flying in and then as solid bars, and hands strokes to thisShatter during a
 * collapse. Everything is derived from the clock age and seeded hashes, so no state is kept
 * between frames. ornament reuses the anchor and unit, so its rows line up with the glyph grid.
 */
package dev.ss22.hyperion.mc1201.client.render;

import dev.ss22.hyperion.mc1201.HyperionStars;
import dev.ss22.hyperion.mc1201.client.HyperionFilm;
import dev.ss22.hyperion.mc1201.client.HyperionFx;
import dev.ss22.hyperion.mc1201.client.sky.HyperionSkyProgram;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The star's name, written in glowing bars and points of light beneath the star. The letters
 * are sized in world units before they are placed.
 */
public final class HyperionStarTitle {
    /**
     * Tick at which the title starts to fade in (fade ramps over the 4 ticks after it), and the
     * base time for the points' arrival in line.
     */
    private static final float ASSEMBLY = 250f;
    private static final float FLY = 7f;       // ticks a point takes to reach its place
    private static final float DOT_STEP = 0.75f; // grid units between points of light along a bar
    private static final float DOT = 0.16f;    // point size, as a fraction of the type
    private static final float LINK = 271f;    // tick the solid bars start to fade in
    // On collapse the bars fade out from SHATTER over BREAK ticks, and the shards then drift
    // away over DRIFT ticks.
    private static final float SHATTER = 288f;
    private static final float BREAK = 7f;
    private static final float DRIFT = 30f;
    /**
     * Horizontal step per letter: CELL plus a 1.3-unit gap, so n letters span n·4.3 − 1.3 grid
     * units, e.g. 33.1 for eight.
     */
    private static final float ADVANCE = 4.3f;
    private static final float CELL = 3f;      // grid units per letter
    /**
     * Glyph height in grid units; at() measures rows from TALL/2, so the grid is centred
     * vertically on its anchor.
     */
    private static final float TALL = 6f;
    private static final double SHORT_WORD = 0.68; // smallest scale a short name is shrunk to

    private static final int BAR = 12;
    // The name's own colours before the spectrum tint is applied.
    private static final int FACE = 0xFFEFD8, SIDE = 0x9A3A0E, HALO = 0xFFB26A;
    private static final int CAP = 7;
    /**
     * Radius fed to the asin in draw's clearance; it pushes the title further down while gap is
     * not much larger than it.
     */
    private static final double STAR_RADIUS = 480.0;

    private HyperionStarTitle() {}

    public static void draw(HyperionGlowBatch batch, HyperionFx fx, float partialTick, double viewDistance) {
        // Only the effect that HyperionFilm.filmed() returns is drawn; the comparison is by
        // reference.
        if (HyperionFilm.filmed() != fx) return;
        float age = fx.clock(partialTick);
        boolean returning = fx.collapse();
        float alpha = fade(age, returning);
        // Below this threshold the title is invisible, so nothing is queued.
        if (alpha <= 0.01f) return;
        // These four only move during a collapse: entry drops from 1 to 0 over ticks 288–295;
        // drift r then rises from 0 to 1 over 295–325; flight = r(1 + 0.35r) would reach 1.35
        // at r = 1; scatter falls from 1 to 0 while r goes 0 to 0.22, by about tick 301.6. Because
        // fade reaches zero at 316 during a collapse, drawn frames see r of at most 0.7 and flight
        // of about 0.87.
        float entry = returning ? 1f - smooth((age - SHATTER) / BREAK) : 1f;
        float drift = returning ? clamp1((age - (SHATTER + BREAK)) / DRIFT) : 0f;
        float flight = returning ? drift * (1f + 0.35f * drift) : 0f;
        float scatter = returning ? 1f - clamp1(drift / 0.22f) : 0f;
        // The palette shifts with the star's spectral class.
        float[] spectrum = HyperionVisuals.spectrumTintOf(fx.spectralClass());
        // Each channel is multiplied by the matching tint entry, so the white spark simply takes
        // on the tint, capped at 255.
        int face = tinted(FACE, spectrum);
        int side = tinted(SIDE, spectrum);
        int halo = tinted(HALO, spectrum);
        int spark = tinted(0xFFFFFF, spectrum);
        int[] palette = {face, side, halo, spark};

        fx.target();
        fx.visuals().entry();
        Vec3 starPoint = HyperionSkyProgram.starPoint(partialTick);
        Vec3 out = batch.camera().m_82549_(starPoint.m_82490_(-1.0));
        // Held at 1 or more, which keeps 480/gap finite in clearance.
        double gap = Math.max(1.0, out.m_82553_());
        Vec3 backward = out.m_82541_();
        Vec3 upward = new Vec3(0, 1, 0).m_82549_(backward.m_82490_(-backward.f_82480_)).m_82541_();
        Vec3 rightward = new Vec3(backward.f_82481_, 0, -backward.f_82479_).m_82541_();

        // view·33.1 = 3200·tan 15° ≈ 857, so at full scale the 33.1-unit reference line spans
        // about 857 world units; unit grows by 8% as alpha goes from 0 to 1. Name length then
        // scales it: eight letters give widthUnits 33.1 and both factors 1; twelve give 50.3 and
        // 33.1/50.3 ≈ 0.66; four give 15.9 and the floor 0.68.
        double view = 3200.0 * Math.tan(Math.toRadians(15.0)) / 33.1;
        double unit = view * (0.92 + 0.08 * alpha);
        // A custom name wins; otherwise fx.star() indexes HyperionStars.ALL, falling back to
        // HYPERION when the index is out of range. Locale.ROOT keeps the upper-casing independent
        // of the default locale.
        String name = fx.customName().isEmpty()
                ? (fx.star() >= 0 && fx.star() < HyperionStars.ALL.size() ? HyperionStars.ALL.get(fx.star()).name().toUpperCase(Locale.ROOT) : "HYPERION")
                : fx.customName().toUpperCase(Locale.ROOT);
        // The last letter's trailing gap does not count towards the width.
        double widthUnits = name.length() * ADVANCE - (ADVANCE - CELL);
        // A long name is shrunk to fit the reference width...
        unit *= Math.min(1.0, 33.1 / widthUnits);
        // ...and a short one is shrunk too, down to SHORT_WORD.
        unit *= Math.max(SHORT_WORD, Math.min(1.0, widthUnits / 33.1));
        // Placed below the star: far enough to clear its disc, but not lower than the ceiling allows.
        double standOff = Math.max(1.0, gap - 900.0);
        // tan(asin(480/gap)) is the tangent of the angle a 480-radius sphere subtends from
        // distance gap; times standOff, plus a margin growing with unit. Once gap ≤ 480 the asin
        // is π/2 and the tangent is huge, so ceiling decides. Both terms are at least 400.
        double clearance = Math.max(400.0, standOff * Math.tan(Math.asin(Math.min(1.0, STAR_RADIUS / gap))) + 18.0 + 8.149999999999999 * unit);
        // Example with gap 3000 and unit ≈ 25.9: standOff 2100, clearance ≈ 340 + 18 + 211 ≈ 569,
        // ceiling ≈ 773 − 148 ≈ 625, so the letters drop about 569.
        double ceiling = Math.max(400.0, standOff * Math.tan(Math.toRadians(20.2)) - 5.7 * unit);
        // The anchor moves 900 along backward, the same 900 taken off gap in standOff, then
        // against upward by the smaller of clearance and ceiling; it marks the middle of the
        // name's grid.
        Vec3 letters = starPoint.m_82549_(backward.m_82490_(900.0)).m_82549_(upward.m_82490_(-Math.min(clearance, ceiling)));

        // The byline above the name, smaller and in the same style.
        line(batch, "SS-22", letters.m_82520_(0, TALL * unit * 0.95 + unit * 1.1, 0),
                rightward, backward, unit * 0.45, alpha, age, palette, 4f, 1f, 0,
                flight, entry, scatter, letters);
        // The byline uses offset 4, spacing 1 and welds 0. The name starts 2 ticks later, welds 31
        // delays its bars after the byline's, and its spacing is 11/(len−1)/1.4 capped at 1: 1 for
        // eight letters (≈1.12 uncapped), ≈0.71 for twelve, which tightens the stagger of long
        // names.
        line(batch, name, letters, rightward, backward, unit, alpha, age, palette, 6f,
                (float) Math.min(1.0, 11.0 / Math.max(1.0, name.length() - 1.0) / 1.4), 31,
                flight, entry, scatter, letters);
        // A rule under the title and brackets around it.
        ornament(batch, letters, rightward, unit, alpha * entry, age, palette, widthUnits);
    }

    /**
     * Lays text out centred on anchor and draws each stroke as points that fly in and fade as a
     * three-layer bar appears, plus shards once flight is non-zero. welds seeds the stroke counter
     * so two lines at the same age stagger their bars; home is the point shards move away from.
     */
    private static void line(HyperionGlowBatch batch, String text, Vec3 anchor, Vec3 rightward,
                             Vec3 backward, double unit, float alpha, float age, int[] palette, float offsetTicks,
                             float spacing, int welds, float flight, float entry, float scatter, Vec3 home) {
        int face = palette[0], spark = palette[3];
        // A fixed vertical, not draw's upward; the same vector goes to thisShatter.
        Vec3 upward = new Vec3(0, 1, 0);
        // Point sizes are scaled against the anchor's distance so they keep their apparent size.
        double depth = Math.max(batch.camera().m_82554_(anchor), 1.0);
        // Left edge of each glyph in grid units: 0, 4.3, 8.6 and so on.
        float[] lefts = new float[text.length()];
        float cursor = 0;
        for (int i = 0; i < text.length(); i++) {
            lefts[i] = cursor;
            cursor += ADVANCE;
        }
        // The last letter's trailing gap is left out so the line centres on its glyphs.
        float totalWidth = cursor - (ADVANCE - CELL);
        // Counts non-empty strokes across the whole line, starting from welds, and times each
        // stroke's bar.
        int counter = welds;
        for (int glyph = 0; glyph < text.length(); glyph++) {
            float[][] segments = strokes(text.charAt(glyph));
            // For the name (offset 6, spacing 1), glyph 0 starts at 256 and each later glyph 1.4
            // ticks after the previous one.
            float dotStart = ASSEMBLY + offsetTicks + glyph * 1.4f * spacing;
            for (int s = 0; s < segments.length; s++) {
                float[] segment = segments[s];
                // Shifting by the glyph's left edge and half the line width centres the line on
                // anchor: for eight letters x runs from −16.55 to 16.55.
                Vec3 from = at(anchor, rightward, unit, lefts[glyph] + segment[0] - totalWidth * 0.5f, segment[1]);
                Vec3 to = at(anchor, rightward, unit, lefts[glyph] + segment[2] - totalWidth * 0.5f, segment[3]);
                Vec3 bar = to.m_82546_(from);
                double length = bar.m_82553_();
                // Zero-length strokes draw nothing and do not advance counter.
                if (length < 1e-4) continue;
                // Each stroke's solid bar fades in from LINK, staggered along the line.
                float ribbon = smooth((age - (LINK + counter * 0.22f * spacing)) / 1.8f);
                // Incremented after use, so the name's first bar starts at 271 + 31·0.22 = 277.82
                // with spacing 1.
                counter++;
                // Points of light fly in from scattered origins to their places along the stroke,
                // and fade as the solid bar takes over.
                int n = (int) Math.max(2.0, Math.round(length / (unit * DOT_STEP)) + 1.0);
                for (int i = 0; i < n; i++) {
                    Vec3 target = from.m_82549_(bar.m_82490_((double) i / (n - 1)));
                    // Point i of stroke s lands at dotStart + 0.2s + 0.24i after flying for FLY
                    // ticks; arrive is 0 before that window and 1 after it.
                    float arrive = clamp1((age - (dotStart + s * 0.2f + i * 0.24f - FLY)) / FLY);
                    if (arrive <= 0f) continue;
                    // Quadratic ease-out, fast at first and slowing into place; arrive 0.5 gives
                    // 0.75.
                    float eased = 1f - (1f - arrive) * (1f - arrive);
                    // Seeded only from glyph, stroke and point index, so each point starts from
                    // the same place every frame and its flight does not jitter.
                    double heading = hash(glyph * 131.0 + s * 17.0 + i * 7.0 + 3.0);
                    Vec3 sideways = rightward.m_82490_(Math.cos(heading * Math.PI * 2))
                            .m_82549_(upward.m_82490_(Math.sin(heading * Math.PI * 2)))
                            .m_82549_(backward.m_82490_(0.35));
                    // Falls back to backward rather than normalising a near-zero vector; the start
                    // lies 6 to 18 units from the target.
                    Vec3 origin = target.m_82549_((sideways.m_82553_() < 1e-4 ? backward : sideways.m_82541_())
                            .m_82490_(unit * (6.0 + 12.0 * hash(heading * 91.0 + 5.0))));
                    Vec3 mote = origin.m_82549_(target.m_82546_(origin).m_82490_(eased));
                    // Size scales with the mote's own distance over depth, so it keeps the
                    // apparent size of a point at the anchor; brightness rises from 0.3 to 0.9 on
                    // arrival and drops as ribbon rises.
                    batch.billboard(mote, unit * DOT * (mote.m_82554_(batch.camera()) / depth), CAP, spark,
                            alpha * (0.3f + 0.6f * eased) * (1f - ribbon));
                }
                // Three layers: a wide faint glow, a bright core and a thin line in the spark
                // colour, all scaled by entry, so a collapse fades them between ticks 288 and 295.
                if (ribbon > 0.003f) {
                    float glow = ribbon * entry * alpha;
                    batch.bar(from, to, unit * 0.30, BAR, 1, face, 0.14f * glow);
                    batch.bar(from, to, unit * 0.19, BAR, 0, face, 0.92f * glow);
                    batch.bar(from, to, unit * 0.060, BAR, 0, spark, 0.45f * glow);
                    // Shards are drawn only for strokes whose bar has begun, and only once flight
                    // exceeds 0.003.
                    if (flight > 0.003f)
                        thisShatter(batch, from, to, unit, rightward, upward, backward, flight, scatter, alpha, palette, glyph, s, counter, home);
                }
            }
        }
    }

    /** A rule with tick marks under the title, dashes above it and corner brackets around it. */
    private static void ornament(HyperionGlowBatch batch, Vec3 anchor, Vec3 rightward, double unit,
                                 float alpha, float age, int[] palette, double extent) {
        // alpha arrives already multiplied by entry, so the frame fades with the title and dims
        // with the bars during a collapse.
        float draw = alpha * smooth((age - 62f) / 12f);
        if (draw <= 0.003f) return;
        int face = palette[0], halo = palette[2];
        // extent is the name's width in grid units; half is 16.55 for eight letters, and stem =
        // half·0.275 ≈ 4.55 matches the byline's half-width (20.2 × 0.45 / 2 ≈ 4.55), so the top
        // dashes begin just beside it.
        double half = extent * 0.5;
        double stem = half * 0.275;
        // Base line thickness in world units; each layer below is a multiple of it.
        double gauge = unit * 0.095;
        // rule under the wordmark
        Vec3 left = at(anchor, rightward, unit, -half - 0.4, -1.6);
        Vec3 right = at(anchor, rightward, unit, half + 0.4, -1.6);
        batch.bar(left, right, gauge * 3.0, BAR, 1, halo, 0.20f * draw);
        batch.bar(left, right, gauge, BAR, 0, face, 0.82f * draw);
        // a thinner line beneath the rule with tick marks every two units, the centre one taller
        Vec3 underLeft = at(anchor, rightward, unit, -half - 0.4, -2.25);
        Vec3 underRight = at(anchor, rightward, unit, half + 0.4, -2.25);
        batch.bar(underLeft, underRight, gauge * 0.55, BAR, 0, halo, 0.38f * draw);
        // Ticks sit on the even units from the centre out, so the centre one gets the 0.62 drop;
        // with eight letters they fall at −16, −14 through 16.
        for (double tick = -2.0 * Math.floor(half / 2.0); tick <= half + 0.01; tick += 2.0) {
            double drop = Math.abs(tick) < 0.01 ? 0.62 : 0.30;
            batch.bar(at(anchor, rightward, unit, tick, -2.25), at(anchor, rightward, unit, tick, -2.25 + drop), gauge * 0.7, BAR, 0, halo, 0.34f * draw);
        }
        // short uprights at the ends of the rule
        batch.bar(at(anchor, rightward, unit, -half - 0.4, -2.05), at(anchor, rightward, unit, -half - 0.4, -1.15), gauge, BAR, 0, face, 0.55f * draw);
        batch.bar(at(anchor, rightward, unit, half + 0.4, -2.05), at(anchor, rightward, unit, half + 0.4, -1.15), gauge, BAR, 0, face, 0.55f * draw);
        batch.billboard(at(anchor, rightward, unit, 0, -1.6), unit * 0.12, CAP, face, 0.55f * draw);
        // dashes with a point at their outer ends, above the title
        double top = 9.799999999999999;
        batch.bar(at(anchor, rightward, unit, -stem - 2.6, top), at(anchor, rightward, unit, -stem - 0.6, top), gauge * 0.9, BAR, 0, halo, 0.62f * draw);
        batch.bar(at(anchor, rightward, unit, stem + 0.6, top), at(anchor, rightward, unit, stem + 2.6, top), gauge * 0.9, BAR, 0, halo, 0.62f * draw);
        batch.billboard(at(anchor, rightward, unit, -stem - 2.9, top), unit * 0.065, CAP, face, 0.48f * draw);
        batch.billboard(at(anchor, rightward, unit, stem + 2.9, top), unit * 0.065, CAP, face, 0.48f * draw);
        // corner brackets around the title
        double foot = half + 2.4;
        for (int mark = 0; mark < 2; mark++) {
            double x = mark == 0 ? -foot : foot;
            double inward = mark == 0 ? 1.0 : -1.0;
            for (int tip = 0; tip < 2; tip++) {
                double y = tip == 0 ? -2.6 : 11.4;
                double outward = tip == 0 ? 1.0 : -1.0;
                batch.bar(at(anchor, rightward, unit, x, y), at(anchor, rightward, unit, x + inward * 1.5, y), gauge * 1.05, BAR, 0, halo, 0.44f * draw);
                batch.bar(at(anchor, rightward, unit, x, y), at(anchor, rightward, unit, x, y + outward * 1.3), gauge * 1.05, BAR, 0, halo, 0.44f * draw);
            }
        }
    }

    /**
     * Maps a grid cell to a point: slot times unit along rightward, and (row − 3) times unit
     * passed as the middle argument of m_82520_, so row 3 is level with anchor.
     */
    private static Vec3 at(Vec3 anchor, Vec3 rightward, double unit, double slot, double row) {
        return anchor.m_82549_(rightward.m_82490_(slot * unit)).m_82520_(0, (row - TALL * 0.5) * unit, 0);
    }

    /**
     * Breaks a stroke into two shards that fly away from the line's centre, each turned by a
     * seeded angle, while the bar glow fades out.
     */
    private static void thisShatter(HyperionGlowBatch batch, Vec3 a, Vec3 b, double unit,
            Vec3 rightward, Vec3 upward, Vec3 backward, float flight, float scatter, float alpha,
            int[] palette, int glyph, int index, int counter, Vec3 home) {
        int face = palette[0], spark = palette[3];
        Vec3 length = b.m_82546_(a);
        Vec3 centre = a.m_82549_(b).m_82490_(0.5);
        Vec3 centroid = centre.m_82546_(home); // shards fly away from the line's anchor
        // If the stroke centre sits on home, rightward serves as the outward direction.
        Vec3 frame = centroid.m_82553_() < 1e-4 ? rightward : centroid.m_82541_();
        for (int seg = 0; seg < 2; seg++) {
            // The two halves cover t 0–0.5 and 0.5–1 of the stroke and are centred at t 0.25 and
            // 0.75.
            double t0 = seg * 0.5, t1 = t0 + 0.5;
            // Mixes glyph, stroke index, counter and half, so each shard gets its own random
            // values that stay the same from frame to frame.
            double seed = glyph * 71.0 + index * 17.0 + counter * 3.7 + seg * 13.0;
            double phase = hash(seed) * Math.PI * 2;
            // A seeded in-plane angle, a small backward tilt within ±0.225 and a 1.1-weighted pull
            // along frame, so shards mostly move away from home.
            Vec3 spin = rightward.m_82490_(Math.cos(phase)).m_82549_(upward.m_82490_(Math.sin(phase)))
                    .m_82549_(backward.m_82490_(0.45 * (hash(seed + 5) - 0.5))).m_82549_(frame.m_82490_(1.1));
            // The offset is 0.8 to 5 units times flight, so shards start on the stroke and move
            // out as flight grows.
            Vec3 heading = (spin.m_82553_() < 1e-4 ? frame : spin.m_82541_())
                    .m_82490_(unit * (0.8 + 4.2 * hash(seed + 11)) * flight);
            Vec3 origin = a.m_82549_(length.m_82490_((t0 + t1) * 0.5)).m_82549_(heading);
            // Each half is turned about the title's normal by a seeded angle.
            double opening = (hash(seed + 21) - 0.5) * 2 * (0.7 + 1.5 * hash(seed + 27)) * flight;
            // opening is at most ±2.2·flight radians. length·0.25 is half of one half-stroke, so
            // tip0 to tip1 spans that half, lengthened by 0.3·flight.
            Vec3 half = length.m_82490_(0.25 * (1 + 0.3 * flight));
            Vec3 splay = rightward.m_82537_(upward).m_82541_();
            half = half.m_82490_(Math.cos(opening)).m_82549_(splay.m_82537_(half).m_82490_(Math.sin(opening)));
            Vec3 tip0 = origin.m_82546_(half);
            Vec3 tip1 = origin.m_82549_(half);
            // Width factor is 1.55 at the start of a collapse (scatter 1, flight 0) and about 0.70
            // at flight 1.35; the scatter terms keep shards bright while flight is still small.
            double factor = 1.0 + 0.55 * scatter - 0.22 * flight;
            batch.bar(tip0, tip1, unit * 0.42 * factor, BAR, 1, face, (0.30f * flight + 0.55f * scatter) * alpha);
            batch.bar(tip0, tip1, unit * 0.22 * factor, BAR, 0, face, (0.95f * flight + 0.30f * scatter) * alpha);
            batch.bar(tip0, tip1, unit * 0.075 * factor, BAR, 0, spark, (0.85f * flight + 0.85f * scatter) * alpha);
        }
    }

    /** Strokes of each character on a 3×6 grid, as {x0, y0, x1, y1}. */
    private static float[][] strokes(char letter) {
        // Grid units, x 0–3 and y 0–6 with 'A' peaking at y 6; the tail of 'Q' reaches x 3.2. Any
        // character without a case, space included, gets no strokes but still takes an advance in
        // line.
        switch (letter) {
            case 'A': return new float[][]{{0,0, 1.5f,6}, {1.5f,6, 3,0}, {0.55f,3, 2.45f,3}};
            case 'B': return new float[][]{{0,0, 0,6}, {0,6, 2.2f,6}, {2.2f,6, 3,5.2f}, {3,5.2f, 3,3.7f}, {3,3.7f, 2.2f,3}, {2.2f,3, 0,3}, {0,3, 2.5f,3}, {2.5f,3, 3,2.3f}, {3,2.3f, 3,0.8f}, {3,0.8f, 2.2f,0}, {2.2f,0, 0,0}};
            case 'C': return new float[][]{{3,5.2f, 2.2f,6}, {2.2f,6, 0.8f,6}, {0.8f,6, 0,5.2f}, {0,5.2f, 0,0.8f}, {0,0.8f, 0.8f,0}, {0.8f,0, 2.2f,0}, {2.2f,0, 3,0.8f}};
            case 'D': return new float[][]{{0,0, 0,6}, {0,6, 2,6}, {2,6, 3,5}, {3,5, 3,1}, {3,1, 2,0}, {2,0, 0,0}};
            case 'E': return new float[][]{{0,0, 0,6}, {0,6, 3,6}, {0,0, 3,0}, {0,3, 2.4f,3}};
            case 'F': return new float[][]{{0,0, 0,6}, {0,6, 3,6}, {0,3, 2.4f,3}};
            case 'G': return new float[][]{{3,5.2f, 2.2f,6}, {2.2f,6, 0.8f,6}, {0.8f,6, 0,5.2f}, {0,5.2f, 0,0.8f}, {0,0.8f, 0.8f,0}, {0.8f,0, 2.2f,0}, {2.2f,0, 3,0.8f}, {3,0.8f, 3,2.8f}, {3,2.8f, 1.6f,2.8f}};
            case 'H': return new float[][]{{0,0, 0,6}, {3,0, 3,6}, {0,3, 3,3}};
            case 'I': return new float[][]{{1.5f,0, 1.5f,6}, {0.7f,6, 2.3f,6}, {0.7f,0, 2.3f,0}};
            case 'J': return new float[][]{{3,6, 3,0.9f}, {3,0.9f, 2.2f,0}, {2.2f,0, 1,0}, {1,0, 0.2f,0.7f}};
            case 'K': return new float[][]{{0,0, 0,6}, {3,6, 0,3}, {0,3, 3,0}};
            case 'L': return new float[][]{{0,6, 0,0}, {0,0, 3,0}};
            case 'M': return new float[][]{{0,0, 0,6}, {0,6, 1.5f,3}, {1.5f,3, 3,6}, {3,6, 3,0}};
            case 'N': return new float[][]{{0,0, 0,6}, {0,6, 3,0}, {3,0, 3,6}};
            case 'O': return new float[][]{{0.8f,0, 2.2f,0}, {2.2f,0, 3,0.9f}, {3,0.9f, 3,5.1f}, {3,5.1f, 2.2f,6}, {2.2f,6, 0.8f,6}, {0.8f,6, 0,5.1f}, {0,5.1f, 0,0.9f}, {0,0.9f, 0.8f,0}};
            case 'P': return new float[][]{{0,0, 0,6}, {0,6, 2.3f,6}, {2.3f,6, 2.3f,3.6f}, {2.3f,3.6f, 0,3.6f}};
            case 'Q': return new float[][]{{0.8f,0, 2.2f,0}, {2.2f,0, 3,0.9f}, {3,0.9f, 3,5.1f}, {3,5.1f, 2.2f,6}, {2.2f,6, 0.8f,6}, {0.8f,6, 0,5.1f}, {0,5.1f, 0,0.9f}, {0,0.9f, 0.8f,0}, {2.2f,1.7f, 3.2f,0.2f}};
            case 'R': return new float[][]{{0,0, 0,6}, {0,6, 2.3f,6}, {2.3f,6, 2.3f,3.7f}, {2.3f,3.7f, 0,3.7f}, {0,3.7f, 3,0}};
            case 'S': return new float[][]{{3,6, 0.4f,6}, {0.4f,6, 0,5.2f}, {0,5.2f, 0,3.6f}, {0,3.6f, 0.3f,3}, {0.3f,3, 2.7f,3}, {2.7f,3, 3,2.4f}, {3,2.4f, 3,0.8f}, {3,0.8f, 2.6f,0}, {2.6f,0, 0,0}};
            case 'T': return new float[][]{{0,6, 3,6}, {1.5f,6, 1.5f,0}};
            case 'U': return new float[][]{{0,6, 0,0.8f}, {0,0.8f, 0.8f,0}, {0.8f,0, 2.2f,0}, {2.2f,0, 3,0.8f}, {3,0.8f, 3,6}};
            case 'V': return new float[][]{{0,6, 1.5f,0}, {1.5f,0, 3,6}};
            case 'W': return new float[][]{{0,6, 0.7f,0}, {0.7f,0, 1.5f,3.6f}, {1.5f,3.6f, 2.3f,0}, {2.3f,0, 3,6}};
            case 'X': return new float[][]{{0,6, 3,0}, {3,6, 0,0}};
            case 'Y': return new float[][]{{0,6, 1.5f,3.4f}, {3,6, 1.5f,3.4f}, {1.5f,3.4f, 1.5f,0}};
            case 'Z': return new float[][]{{0,6, 3,6}, {3,6, 0,0}, {0,0, 3,0}};
            case '0': return new float[][]{{0.8f,0, 2.2f,0}, {2.2f,0, 3,0.9f}, {3,0.9f, 3,5.1f}, {3,5.1f, 2.2f,6}, {2.2f,6, 0.8f,6}, {0.8f,6, 0,5.1f}, {0,5.1f, 0,0.9f}, {0,0.9f, 0.8f,0}, {0.4f,0.9f, 2.6f,5.1f}};
            case '1': return new float[][]{{1.2f,5.2f, 1.9f,6}, {1.9f,6, 1.9f,0}, {0.9f,0, 2.7f,0}};
            case '2': return new float[][]{{0.4f,5.2f, 1,6}, {1,6, 2.2f,6}, {2.2f,6, 3,5}, {3,5, 3,3.6f}, {3,3.6f, 0,0}, {0,0, 3,0}};
            case '3': return new float[][]{{0.3f,5.3f, 1.1f,6}, {1.1f,6, 2.2f,6}, {2.2f,6, 2.9f,5.3f}, {2.9f,5.3f, 2.9f,3.8f}, {2.9f,3.8f, 2.1f,3.2f}, {2.1f,3.2f, 1.1f,3.2f}, {2.9f,3.2f, 2.9f,0.9f}, {2.9f,0.9f, 2.1f,0}, {2.1f,0, 0.9f,0}, {0.9f,0, 0.2f,0.7f}};
            case '4': return new float[][]{{2.2f,0, 2.2f,6}, {2.2f,6, 0,2}, {0,2, 3,2}};
            case '5': return new float[][]{{3,6, 0.4f,6}, {0.4f,6, 0.4f,3.4f}, {0.4f,3.4f, 2,3.4f}, {2,3.4f, 2.9f,2.8f}, {2.9f,2.8f, 2.9f,0.9f}, {2.9f,0.9f, 2,0}, {2,0, 0.9f,0}, {0.9f,0, 0.2f,0.7f}};
            case '6': return new float[][]{{2.8f,5.2f, 2,6}, {2,6, 1,6}, {1,6, 0.3f,5.2f}, {0.3f,5.2f, 0.3f,0.9f}, {0.3f,0.9f, 1,0}, {1,0, 2.2f,0}, {2.2f,0, 2.9f,0.9f}, {2.9f,0.9f, 2.9f,2.2f}, {2.9f,2.2f, 2.1f,3}, {2.1f,3, 0.3f,3}};
            case '7': return new float[][]{{0,6, 3,6}, {3,6, 1.2f,0}};
            case '8': return new float[][]{{1,3.2f, 0.3f,3.9f}, {0.3f,3.9f, 0.3f,5.3f}, {0.3f,5.3f, 1,6}, {1,6, 2,6}, {2,6, 2.7f,5.3f}, {2.7f,5.3f, 2.7f,3.9f}, {2.7f,3.9f, 2,3.2f}, {2,3.2f, 1,3.2f}, {1,3.2f, 0.2f,2.4f}, {0.2f,2.4f, 0.2f,0.8f}, {0.2f,0.8f, 1,0}, {1,0, 2.1f,0}, {2.1f,0, 2.9f,0.8f}, {2.9f,0.8f, 2.9f,2.4f}, {2.9f,2.4f, 2.1f,3.2f}};
            case '9': return new float[][]{{2.9f,3, 1.1f,3}, {1.1f,3, 0.3f,2.2f}, {0.3f,2.2f, 0.3f,0.9f}, {0.3f,0.9f, 1,0}, {1,0, 2.2f,0}, {2.2f,0, 2.9f,0.8f}, {2.9f,0.8f, 2.9f,5.1f}, {2.9f,5.1f, 2.2f,6}, {2.2f,6, 1,6}, {1,6, 0.2f,5.2f}};
            case '-': return new float[][]{{0.8f,3, 2.2f,3}};
            default:  return new float[0][];
        }
    }

    /** Fades the title in from ASSEMBLY and out again, earlier when the effect collapses. */
    private static float fade(float age, boolean returning) {
        // Fades in over ages 250–254. Without a collapse the title fades out over 300–312; during
        // one, over 301–316.
        float assemble = smooth((age - ASSEMBLY) / 4f);
        float dismiss = returning
                ? 1f - smooth((age - (316f - 15f)) / 15f)
                : 1f - smooth((age - 300f) / 12f);
        return assemble * dismiss;
    }

    private static long jointKey(float x, float y) {
        // 0.01-unit buckets, so positions reached by different arithmetic still compare equal.
        return (Math.round(x * 100.0) << 32) ^ (Math.round(y * 100.0) & 0xFFFFFFFFL);
    }

    /**
     * Each 8-bit channel is multiplied by its tint entry and capped at 255, e.g. SIDE's red 0x9A =
     * 154 times 1.2 gives 185. tint needs at least three entries.
     */
    private static int tinted(int rgb, float[] tint) {
        return (Math.round(Math.min(255.0f, ((rgb >> 16) & 0xFF) * tint[0])) << 16)
                | (Math.round(Math.min(255.0f, ((rgb >> 8) & 0xFF) * tint[1])) << 8)
                | Math.round(Math.min(255.0f, (rgb & 0xFF) * tint[2]));
    }

    private static float clamp1(double value) {
        return (float) Math.max(0, Math.min(1, value));
    }

    /** Stable pseudo-random value in [0,1) from a seed. */
    private static double hash(double n) {
        // The fractional part of a large multiple of a sine, so nearby seeds give unrelated values
        // while equal seeds always give equal values.
        double v = Math.sin(n * 12.9898 + 78.233) * 43758.5453;
        return v - Math.floor(v);
    }

    private static float smooth(double t) {
        // The argument goes through Mth.m_14008_ with bounds 0 and 1 and is then shaped by 3x² −
        // 2x³: t = 0.5 gives 0.5, t = 0.25 gives 0.15625.
        double x = Mth.m_14008_(t, 0.0, 1.0);
        return (float) (x * x * (3.0 - 2.0 * x));
    }

    private static float easeOut(double t) {
        double x = 1.0 - Mth.m_14008_(t, 0.0, 1.0);
        return (float) (1.0 - x * x * x);
    }
}
