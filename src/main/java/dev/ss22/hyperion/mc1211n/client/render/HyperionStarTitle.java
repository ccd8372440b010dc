/*
 * Draws the star's title card each frame from the journey clock alone, so nothing is kept between
 * frames. draw turns the clock into a fade, a hold, a scatter and a flash, tints a palette, builds
 * a basis that faces the camera, then sizes the card and drops it below the star. It hands a small
 * serial line and the name line to line, and the decorations to ornament. line places each
 * character's stroke table on a centred grid through at. Grains fly in before the link time and
 * layered bars are drawn after it, and thisShatter breaks linked strokes once scatter starts.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.HyperionFilm;
import dev.ss22.hyperion.mc1211n.client.HyperionFx;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import java.util.Locale;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * The journey's title card: the star's name drawn as glow-line caps hanging below the star,
 * facing the camera. Each stroke assembles from grains flying in, then links into a solid
 * bar; on a collapse the bars break apart and drift outward while the card fades.
 */
public final class HyperionStarTitle {
    private HyperionStarTitle() {}

    /**
     * Passed unchanged as the same argument to every batch.bar call in this class.
     */
    private static final int BAR = 12;
    /**
     * Colours carry no alpha byte; tinted scales their channels and draw sends every alpha as a
     * separate float.
     */
    private static final int FACE = 0x00FFEFD8;
    private static final int SIDE = 0x009A3A0E;
    private static final int HALO = 0x00FFB26A;
    /**
     * Passed unchanged to every batch.billboard call.
     */
    private static final int CAP = 7;

    /**
     * Timeline on the journey clock: grains start at 250, strokes link from 271, and in a collapse
     * the bars break over 288–295 and then drift until 325.
     */
    private static final float ASSEMBLY = 250f;   // draw start, in journey ticks
    private static final float FLY = 7f;          // a grain's flight time, in ticks
    private static final float DOT_STEP = 0.75f;  // distance between grains along a stroke, in mark units
    private static final float DOT = 0.16f;       // grain size, in mark units
    private static final float LINK = 271f;       // where the strokes start linking into bars
    private static final float SHATTER = 288f;    // where the collapse breaks the bars
    private static final float BREAK = 7f;
    private static final float DRIFT = 30f;       // broken pieces keep drifting this long
    private static final float ADVANCE = 4.3f;    // glyph advance
    private static final float CELL = 3f;         // glyph width
    private static final float TALL = 6f;         // glyph height
    private static final double SHORT_WORD = 0.68;
    private static final double STAR_RADIUS = 480.0;

    public static void draw(HyperionGlowBatch batch, HyperionFx fx, float partialTick, double viewDistance) {
        // Only the filmed effect instance gets a title card; for any other fx nothing is drawn.
        if (HyperionFilm.filmed() != fx) return;
        float clock = fx.clock(partialTick);
        boolean collapse = fx.collapse();
        float life = fade(clock, collapse);
        // Skips all batch work while the card is nearly invisible, for example before clock 250.
        if (life <= 0.01f) return;
        // Bars hold until the shatter, then break apart and drift.
        float hold = collapse ? 1f - smooth((clock - SHATTER) / BREAK) : 1f;
        // drift stays 0 until 295 and reaches 1 at 325, so the broken pieces move only after the
        // bars have gone.
        float drift = collapse ? clamp1((clock - (SHATTER + BREAK)) / DRIFT) : 0f;
        // Scatter grows slightly faster than linear and ends at 1.35; at drift 0.5 it is 0.5 ×
        // 1.175 = 0.5875.
        float scatter = collapse ? drift * (1f + 0.35f * drift) : 0f;
        // flash is 1 until the drift starts, then drops to 0 once drift reaches 0.22 (6.6 ticks
        // after 295). It only shows inside thisShatter, which runs once scatter is above 0.003.
        float flash = collapse ? 1f - clamp1(drift / 0.22f) : 0f;

        // Colour the card with this star's own spectral class.
        float[] spectrum = HyperionVisuals.spectrumTintOf(fx.spectralClass());
        // Palette slots are read by index below: 0 is the face colour, 2 the halo and 3 a tinted
        // white used for hot cores and grains.
        int[] palette = {tinted(FACE, spectrum), tinted(SIDE, spectrum), tinted(HALO, spectrum),
                tinted(0x00FFFFFF, spectrum)};

        fx.target();
        fx.visuals().entry();
        Vec3 starPos = HyperionSkyProgram.starPoint(partialTick);
        // Vector from the star to the camera; its length sets the card distance and its direction
        // sets the basis.
        Vec3    rel  = batch.camera().add(starPos.scale(-1.0));
        double  dist = Math.max(1.0, rel.length());
        Vec3 toCam  = rel.normalize();
        // World up with its component along toCam removed: the card's vertical direction as seen
        // from the camera.
        Vec3 upward = new Vec3(0, 1, 0).add(toCam.scale(-toCam.y)).normalize();
        // Horizontal and perpendicular to toCam, so glyph x runs across the view.
        Vec3 right  = new Vec3(toCam.z, 0, -toCam.x).normalize();
        // Base size is about 3200 × 0.268 / 33.1 ≈ 25.9 world units per mark, and it grows the
        // last 8% as life rises to 1.
        double size = 3200.0 * Math.tan(Math.toRadians(15.0))
                / 33.1
                * (0.92 + 0.08 * life);             // a grow-in

        // Takes the custom name if it is non-empty, otherwise the catalogue name at fx.star() when
        // that index is in range, and "Hyperion" as the last fallback.
        String name = fx.customName().isEmpty()
                ? (fx.star() >= 0 && fx.star() < HyperionStars.ALL.size() ? HyperionStars.ALL.get(fx.star()).name() : "Hyperion")
                : fx.customName();
        String title = name.toUpperCase(Locale.ROOT);
        // Long names shrink to fit the reference width; short ones shrink down to SHORT_WORD.
        double bodyWidth = title.length() * ADVANCE - (ADVANCE - CELL);
        // Shrinks only names wider than 33.1; 10 letters give 41.7, so the size is scaled by about
        // 0.794 and the drawn width stays at 33.1 × size.
        size *= Math.min(1.0, 33.1 / bodyWidth);
        // Names narrower than 33.1 shrink in proportion, but never below 0.68. With 7 letters the
        // mark is 0.870 × size; with 3 letters (width 11.6) the 0.68 floor applies.
        double mark = size * Math.max(SHORT_WORD, Math.min(1.0, bodyWidth / 33.1));
        // Drop the card below the star: clear of the star's disc, but no lower than the 20.2° limit.
        double standOff = Math.max(1.0, dist - 900.0);       // the card sits 900 units toward the camera
        // The first term clears the star's disc: tan of its angular radius, with the sine clamped
        // to 1 so asin stays in domain, plus a margin. The second term caps the drop at the 20.2°
        // angle. Both are floored at 400, and the smaller one wins.
        double drop = Math.min(
                Math.max(400.0, Math.tan(Math.asin(Math.min(1.0, STAR_RADIUS / dist))) * standOff
                        + 18.0 + 8.149999999999999 * mark),
                Math.max(400.0, Math.tan(Math.toRadians(20.2)) * standOff - 5.7 * mark));
        // The card's centre sits 900 units toward the camera from the star, then drop units down
        // along upward.
        Vec3   markAt   = starPos.add(toCam.scale(900.0)).add(upward.scale(-drop));

        // The series number rides above the name in smaller marks.
        String serial = "SS-22";
        // Raised above the name by 0.95 of the glyph height plus 1.1 marks and drawn at 0.45
        // scale. Its grains start 4 ticks after the assembly start, and its link stamps start at
        // 0.
        line(batch, serial, markAt.add(0, TALL * mark * 0.95 + mark * 1.1, 0),
                right, toCam, mark * 0.45, life, clock,
                palette, 4f, 1.0f, 0, scatter, hold, flash, markAt);
        // Letters start 1.4 × pace ticks apart. For long names pace falls below 1, so the last
        // letter always starts 11 ticks after the first: 12 letters give pace 11 / 11 / 1.4 ≈
        // 0.714.
        float namePace = (float) Math.min(1.0, 11.0 / Math.max(1.0, title.length() - 1.0) / 1.4);
        // Phase 31 equals the stroke count of "SS-22" (9 + 9 + 1 + 6 + 6), so the name's strokes
        // link right after the serial's.
        line(batch, title, markAt, right, toCam, mark, life, clock,
                palette, 6f, namePace, 31, scatter, hold, flash, markAt);
        // The ornament gets life × hold, so it fades with the bars during a collapse and is not
        // shattered.
        ornament(batch, markAt, right, mark, life * hold, clock, palette, bodyWidth);
    }

    /** One line of caps, assembling grain by grain and then linking stroke by stroke; {@code phase}
     *  is the link index the first stroke starts from, so a second line picks up after the first. */
    private static void line(HyperionGlowBatch batch, String text, Vec3 base, Vec3 right, Vec3 out,
                             double mark, float life, float clock, int[] palette, float delay, float pace,
                             int phase, float scatter, float hold, float flash, Vec3 center) {
        int face = palette[0];
        int hot = palette[3];
        // Counts non-degenerate strokes across the whole line; each count delays that stroke's
        // link by 0.22 × pace ticks.
        int stamp = phase;
        Vec3 up = new Vec3(0, 1, 0);
        // Grains keep a constant apparent size relative to the line's distance.
        double depth = Math.max(batch.camera().distanceTo(base), 1.0);
        // Columns are 4.3 apart; span drops the trailing 1.3 gap so the line can be centred. Three
        // characters give span 11.6, so the first column sits at −5.8.
        float x = 0;
        float[] cols = new float[text.length()];
        for (int c = 0; c < text.length(); c++) {
            cols[c] = x;
            x += ADVANCE;
        }
        float span  = x - (ADVANCE - CELL);
        for (int c = 0; c < text.length(); c++) {
            // Characters with no table still take a column, so a space leaves a gap.
            float[][] strokes = strokes(text.charAt(c));
            // Letter c starts assembling at 250 + delay + 1.4 × pace × c.
            float start  = ASSEMBLY + delay + c * 1.4f * pace;
            for (int k = 0; k < strokes.length; k++) {
                float[] s = strokes[k];
                Vec3 a = at(base, right, mark, cols[c] + s[0] - span * 0.5f, s[1]);
                Vec3 b = at(base, right, mark, cols[c] + s[2] - span * 0.5f, s[3]);
                Vec3 d = b.subtract(a);
                double len = d.length();
                // A degenerate stroke is skipped before stamp advances, so it neither links nor
                // delays later strokes.
                if (len < 1e-4) continue;
                // Ramps over 1.8 ticks. The name's first stroke (stamp 31, pace 1) links from
                // 277.82 to 279.62.
                float lit = smooth((clock - (LINK + stamp * 0.22f * pace)) / 1.8f);
                stamp++;
                // Grains fly in from a scattered start to their place along the stroke.
                int dots = (int) Math.max(2.0, Math.round(len / (mark * DOT_STEP)) + 1.0);
                for (int g = 0; g < dots; g++) {
                    Vec3 rest = a.add(d.scale((double) g / (dots - 1)));
                    // Grain g of stroke k leaves 7 ticks before start + 0.2k + 0.24g and lands
                    // exactly at that time.
                    float arrive = clamp1((clock - (start + k * 0.2f + g * 0.24f - FLY)) / FLY);
                    if (arrive <= 0f) continue;
                    // Quadratic ease-out, so grains slow as they settle.
                    float eased = 1f - (1f - arrive) * (1f - arrive);
                    // The seed depends only on the character index, stroke and grain, so each
                    // flight path is the same every frame and does not jitter.
                    double seed = hash(c * 131.0 + k * 17.0 + g * 7.0 + 3.0);
                    double angle = seed * Math.PI * 2.0;
                    // A random direction in the card plane, tilted 0.35 toward the camera; the
                    // start point lies 6 to 18 marks out along it.
                    Vec3 dir = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle))).add(out.scale(0.35));
                    Vec3 from = rest.add((dir.length() < 1e-4 ? out : dir.normalize())
                            .scale(mark * (6.0 + 12.0 * hash(seed * 91.0 + 5.0))));
                    Vec3 pos = from.add(rest.subtract(from).scale(eased));
                    // Opacity grows from 0.3 to 0.9 as the grain lands, and is multiplied by 1 −
                    // lit so grains hand over to the bar as it links.
                    batch.billboard(pos, mark * DOT * (pos.distanceTo(batch.camera()) / depth), CAP,
                            hot, life * (0.3f + 0.6f * eased) * (1f - lit));
                }

                if (lit > 0.003f) {
                    // hold takes the solid bars away during the shatter, while thisShatter draws
                    // the broken pieces in their place.
                    float glow = lit * hold * life;
                    batch.bar(a, b, mark * 0.30, BAR, 1, face, 0.14f * glow);     // halo veil
                    batch.bar(a, b, mark * 0.19, BAR, 0, face, 0.92f * glow);     // body
                    batch.bar(a, b, mark * 0.06, BAR, 0, hot, 0.45f * glow);      // hot core
                    // Only linked strokes shatter; a stroke whose lit is still 0.003 or below at
                    // the collapse leaves nothing to break.
                    if (scatter > 0.003f)
                        thisShatter(batch, a, b, mark, right, up, out, scatter, flash, life, palette,
                                c, k, stamp, center);
                }
            }
        }
    }

    /**
     * Engraved decorations around the name: a rule with a ghost echo and ticks below it,
     * end clamps, short brackets with corner dots above, and L-shaped corner calipers.
     */
    private static void ornament(HyperionGlowBatch batch, Vec3 base, Vec3 right, double mark, float fade,
                                 float clock, int[] palette, double width) {
        // Ramps over clock 62–74, so by the assembly start at 250 this factor is 1 and the
        // ornament follows the fade argument.
        float draw = fade * smooth((clock - 62f) / 12f);
        if (draw <= 0.003f) return;
        int face = palette[0];
        int halo = palette[2];
        // width is the name's width in glyph units, so every x below is in mark units through at.
        double barHalf = width * 0.5;
        double logoHalf = barHalf * 0.275;
        double thin = mark * 0.095;
        // Glyph rows run from 0 to 6, so −1.6 puts the rule below the baseline and −2.25 puts the
        // echo below it.
        double bar = -1.6;
        Vec3 ruleLeft = at(base, right, mark, -barHalf - 0.4, bar), ruleRight = at(base, right, mark, barHalf + 0.4, bar);
        batch.bar(ruleLeft, ruleRight, thin * 3.0, BAR, 1, halo, 0.20f * draw);     // halo bloom
        batch.bar(ruleLeft, ruleRight, thin, BAR, 0, face, 0.82f * draw);          // core
        double end = -2.25;
        batch.bar(at(base, right, mark, -barHalf - 0.4, end), at(base, right, mark, barHalf + 0.4, end),
                thin * 0.55, BAR, 0, halo, 0.38f * draw);                          // faint ghost rule
        // Ticks every 2 units on the even units from the centre out, so one lands on 0; the 0.01
        // slack keeps the last tick when sums of doubles overshoot. For 7 letters (barHalf 14.4)
        // the ticks fall at −14 through 14.
        for (double t = -2.0 * Math.floor(barHalf / 2.0); t <= barHalf + 0.01; t += 2.0) {
            double tickLen = Math.abs(t) < 0.01 ? 0.62 : 0.3;                      // the centre tick stands taller
            batch.bar(at(base, right, mark, t, end), at(base, right, mark, t, end + tickLen), thin * 0.7,
                    BAR, 0, halo, 0.34f * draw);
        }
        // End clamps joining the rule and its echo.
        batch.bar(at(base, right, mark, -barHalf - 0.4, -2.05), at(base, right, mark, -barHalf - 0.4, -1.15),
                thin, BAR, 0, face, 0.55f * draw);
        batch.bar(at(base, right, mark, barHalf + 0.4, -2.05), at(base, right, mark, barHalf + 0.4, -1.15),
                thin, BAR, 0, face, 0.55f * draw);
        // Dot at the rule's centre.
        batch.billboard(at(base, right, mark, 0, bar), mark * 0.12, CAP, face, 0.55f * draw);
        // Short brackets above the caps, each ending in a dot.
        double xtop   = 9.799999999999999;
        batch.bar(at(base, right, mark, -logoHalf - 2.6, xtop), at(base, right, mark, -logoHalf - 0.6, xtop), thin * 0.9, BAR, 0, halo, 0.62f * draw);
        batch.bar(at(base, right, mark,  logoHalf + 0.6,  xtop), at(base, right, mark,  logoHalf + 2.6, xtop), thin * 0.9, BAR, 0, halo, 0.62f * draw);
        batch.billboard(at(base, right, mark, -logoHalf - 2.9, xtop), mark * 0.065, CAP, face, 0.48f * draw);
        batch.billboard(at(base, right, mark,  logoHalf + 2.9, xtop), mark * 0.065, CAP, face, 0.48f * draw);
        // Calipers just outboard of the name, one L at each corner.
        double caY0 = -2.6, caY1 = 11.4, ext = barHalf + 2.4;
        for (int s = 0; s < 2; s++) {
            double sx = s == 0 ? -ext : ext;       // end x
            double sd = s == 0 ? 1.0 : -1.0;       // serif direction (inward)
            for (int e = 0; e < 2; e++) {
                double sy  = e == 0 ? caY0 : caY1;  // end y
                double sdy = e == 0 ? 1.0 : -1.0;   // serif direction (inward)
                // Each corner draws a horizontal arm of 1.5 and a vertical arm of 1.3, both
                // pointing into the card.
                batch.bar(at(base, right, mark, sx, sy), at(base, right, mark, sx + sd * 1.5, sy),
                        thin * 1.05, BAR, 0, halo, 0.44f * draw);
                batch.bar(at(base, right, mark, sx, sy), at(base, right, mark, sx, sy + sdy * 1.3),
                        thin * 1.05, BAR, 0, halo, 0.44f * draw);
            }
        }
    }

    /**
     * Maps glyph units to world space: x along right, y along world up (not along upward), shifted by
     * 3 so glyph row 3 sits on base.
     */
    private static Vec3 at(Vec3 base, Vec3 right, double mark, double x, double yOff) {
        return base.add(right.scale(x * mark)).add(0, (yOff - 3.0) * mark, 0);
    }

    /**
     * Breaks one stroke into two halves that fly outward from the card's centre and tumble,
     * with a brief flash as they break.
     */
    private static void thisShatter(HyperionGlowBatch batch, Vec3 a, Vec3 b, double mark, Vec3 right, Vec3 up,
                                    Vec3 out, float scatter, float flash, float life, int[] palette, int c, int k,
                                    int stamp, Vec3 center) {
        int face = palette[0];
        int hot = palette[3];
        Vec3 span = b.subtract(a);
        // Pieces move away from the card centre through the stroke's midpoint, using right when
        // the midpoint is the centre itself.
        Vec3 away = a.add(b).scale(0.5).subtract(center);
        Vec3 outward = away.length() < 1e-4 ? right : away.normalize();
        for (int half = 0; half < 2; half++) {
            // Half 0 covers the stroke from 0 to 0.5 and half 1 from 0.5 to 1.
            double from = half * 0.5;
            double to = from + 0.5;
            // The seed mixes character, stroke, stamp and half, so each piece keeps the same path
            // as scatter grows frame by frame.
            double seed = c * 71.0 + k * 17.0 + stamp * 3.7 + half * 13.0;
            double angle = hash(seed) * Math.PI * 2.0;
            Vec3 dir = right.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)))
                    .add(out.scale(0.45 * (hash(seed + 5.0) - 0.5))).add(outward.scale(1.1));
            Vec3 push = (dir.length() < 1e-4 ? outward : dir.normalize())
                    .scale(mark * (0.8 + 4.2 * hash(seed + 11.0)) * scatter);
            Vec3 mid = a.add(span.scale((from + to) * 0.5)).add(push);
            // Spin in radians, from ±0.7 up to ±2.2 at scatter 1, with a random sign.
            double spin = (hash(seed + 21.0) - 0.5) * 2.0 * (0.7 + 1.5 * hash(seed + 27.0)) * scatter;
            // A quarter of the stroke is half of one piece, stretched 30% at scatter 1.
            Vec3 halfLen = span.scale(0.25 * (1.0 + 0.3 * scatter));
            // Normal to the card plane. span lies in the plane of right and world up, so the
            // two-term rotation below is exact.
            Vec3 axis = right.cross(up).normalize();
            Vec3 turned = halfLen.scale(Math.cos(spin)).add(axis.cross(halfLen).scale(Math.sin(spin)));
            Vec3 tip0 = mid.subtract(turned);
            Vec3 tip1 = mid.add(turned);
            // Starts at 1.55 under the full flash and thins to 0.703 at scatter 1.35 once the
            // flash is gone.
            double widen = 1.0 + 0.55 * flash - 0.22 * scatter;
            batch.bar(tip0, tip1, mark * 0.42 * widen, BAR, 1, face, (0.3f * scatter + 0.55f * flash) * life);
            batch.bar(tip0, tip1, mark * 0.22 * widen, BAR, 0, face, (0.95f * scatter + 0.3f * flash) * life);
            batch.bar(tip0, tip1, mark * 0.075 * widen, BAR, 0, hot, (0.85f * scatter + 0.85f * flash) * life);
        }
    }

    /**
     * Stroke table in a 3×6 glyph box: each entry is one segment {x0, y0, x1, y1}.
     * Unknown characters draw nothing.
     */
    private static float[][] strokes(char c) {
        // Coordinates use x 0–3 and y 0–6 with y up; Q's tail reaches 3.2, past the box.
        return switch (c) {
            case 'A' -> new float[][]{{0,0,1.5f,6},{1.5f,6,3,0},{0.55f,3,2.45f,3}};
            case 'B' -> new float[][]{{0,0,0,6},{0,6,2.2f,6},{2.2f,6,3,5.2f},{3,5.2f,3,3.7f},{3,3.7f,2.2f,3},{2.2f,3,0,3},{0,3,2.5f,3},{2.5f,3,3,2.3f},{3,2.3f,3,0.8f},{3,0.8f,2.2f,0},{2.2f,0,0,0}};
            case 'C' -> new float[][]{{3,5.2f,2.2f,6},{2.2f,6,0.8f,6},{0.8f,6,0,5.2f},{0,5.2f,0,0.8f},{0,0.8f,0.8f,0},{0.8f,0,2.2f,0},{2.2f,0,3,0.8f}};
            case 'D' -> new float[][]{{0,0,0,6},{0,6,2,6},{2,6,3,5},{3,5,3,1},{3,1,2,0},{2,0,0,0}};
            case 'E' -> new float[][]{{0,0,0,6},{0,6,3,6},{0,0,3,0},{0,3,2.4f,3}};
            case 'F' -> new float[][]{{0,0,0,6},{0,6,3,6},{0,3,2.4f,3}};
            case 'G' -> new float[][]{{3,5.2f,2.2f,6},{2.2f,6,0.8f,6},{0.8f,6,0,5.2f},{0,5.2f,0,0.8f},{0,0.8f,0.8f,0},{0.8f,0,2.2f,0},{2.2f,0,3,0.8f},{3,0.8f,3,2.8f},{3,2.8f,1.6f,2.8f}};
            case 'H' -> new float[][]{{0,0,0,6},{3,0,3,6},{0,3,3,3}};
            case 'I' -> new float[][]{{1.5f,0,1.5f,6},{0.7f,6,2.3f,6},{0.7f,0,2.3f,0}};
            case 'J' -> new float[][]{{3,6,3,0.9f},{3,0.9f,2.2f,0},{2.2f,0,1,0},{1,0,0.2f,0.7f}};
            case 'K' -> new float[][]{{0,0,0,6},{3,6,0,3},{0,3,3,0}};
            case 'L' -> new float[][]{{0,6,0,0},{0,0,3,0}};
            case 'M' -> new float[][]{{0,0,0,6},{0,6,1.5f,3},{1.5f,3,3,6},{3,6,3,0}};
            case 'N' -> new float[][]{{0,0,0,6},{0,6,3,0},{3,0,3,6}};
            case 'O' -> new float[][]{{0.8f,0,2.2f,0},{2.2f,0,3,0.9f},{3,0.9f,3,5.1f},{3,5.1f,2.2f,6},{2.2f,6,0.8f,6},{0.8f,6,0,5.1f},{0,5.1f,0,0.9f},{0,0.9f,0.8f,0}};
            case 'P' -> new float[][]{{0,0,0,6},{0,6,2.3f,6},{2.3f,6,2.3f,3.6f},{2.3f,3.6f,0,3.6f}};
            case 'Q' -> new float[][]{{0.8f,0,2.2f,0},{2.2f,0,3,0.9f},{3,0.9f,3,5.1f},{3,5.1f,2.2f,6},{2.2f,6,0.8f,6},{0.8f,6,0,5.1f},{0,5.1f,0,0.9f},{0,0.9f,0.8f,0},{2.2f,1.7f,3.2f,0.2f}};
            case 'R' -> new float[][]{{0,0,0,6},{0,6,2.3f,6},{2.3f,6,2.3f,3.7f},{2.3f,3.7f,0,3.7f},{0,3.7f,3,0}};
            case 'S' -> new float[][]{{3,6,0.4f,6},{0.4f,6,0,5.2f},{0,5.2f,0,3.6f},{0,3.6f,0.3f,3},{0.3f,3,2.7f,3},{2.7f,3,3,2.4f},{3,2.4f,3,0.8f},{3,0.8f,2.6f,0},{2.6f,0,0,0}};
            case 'T' -> new float[][]{{0,6,3,6},{1.5f,6,1.5f,0}};
            case 'U' -> new float[][]{{0,6,0,0.8f},{0,0.8f,0.8f,0},{0.8f,0,2.2f,0},{2.2f,0,3,0.8f},{3,0.8f,3,6}};
            case 'V' -> new float[][]{{0,6,1.5f,0},{1.5f,0,3,6}};
            case 'W' -> new float[][]{{0,6,0.7f,0},{0.7f,0,1.5f,3.6f},{1.5f,3.6f,2.3f,0},{2.3f,0,3,6}};
            case 'X' -> new float[][]{{0,6,3,0},{3,6,0,0}};
            case 'Y' -> new float[][]{{0,6,1.5f,3.4f},{3,6,1.5f,3.4f},{1.5f,3.4f,1.5f,0}};
            case 'Z' -> new float[][]{{0,6,3,6},{3,6,0,0},{0,0,3,0}};
            case '0' -> new float[][]{{0.8f,0,2.2f,0},{2.2f,0,3,0.9f},{3,0.9f,3,5.1f},{3,5.1f,2.2f,6},{2.2f,6,0.8f,6},{0.8f,6,0,5.1f},{0,5.1f,0,0.9f},{0,0.9f,0.8f,0},{0.4f,0.9f,2.6f,5.1f}};
            case '1' -> new float[][]{{1.2f,5.2f,1.9f,6},{1.9f,6,1.9f,0},{0.9f,0,2.7f,0}};
            case '2' -> new float[][]{{0.4f,5.2f,1,6},{1,6,2.2f,6},{2.2f,6,3,5},{3,5,3,3.6f},{3,3.6f,0,0},{0,0,3,0}};
            case '3' -> new float[][]{{0.3f,5.3f,1.1f,6},{1.1f,6,2.2f,6},{2.2f,6,2.9f,5.3f},{2.9f,5.3f,2.9f,3.8f},{2.9f,3.8f,2.1f,3.2f},{2.1f,3.2f,1.1f,3.2f},{2.9f,3.2f,2.9f,0.9f},{2.9f,0.9f,2.1f,0},{2.1f,0,0.9f,0},{0.9f,0,0.2f,0.7f}};
            case '4' -> new float[][]{{2.2f,0,2.2f,6},{2.2f,6,0,2},{0,2,3,2}};
            case '5' -> new float[][]{{3,6,0.4f,6},{0.4f,6,0.4f,3.4f},{0.4f,3.4f,2,3.4f},{2,3.4f,2.9f,2.8f},{2.9f,2.8f,2.9f,0.9f},{2.9f,0.9f,2,0},{2,0,0.9f,0},{0.9f,0,0.2f,0.7f}};
            case '6' -> new float[][]{{2.8f,5.2f,2,6},{2,6,1,6},{1,6,0.3f,5.2f},{0.3f,5.2f,0.3f,0.9f},{0.3f,0.9f,1,0},{1,0,2.2f,0},{2.2f,0,2.9f,0.9f},{2.9f,0.9f,2.9f,2.2f},{2.9f,2.2f,2.1f,3},{2.1f,3,0.3f,3}};
            case '7' -> new float[][]{{0,6,3,6},{3,6,1.2f,0}};
            case '8' -> new float[][]{{1,3.2f,0.3f,3.9f},{0.3f,3.9f,0.3f,5.3f},{0.3f,5.3f,1,6},{1,6,2,6},{2,6,2.7f,5.3f},{2.7f,5.3f,2.7f,3.9f},{2.7f,3.9f,2,3.2f},{2,3.2f,1,3.2f},{1,3.2f,0.2f,2.4f},{0.2f,2.4f,0.2f,0.8f},{0.2f,0.8f,1,0},{1,0,2.1f,0},{2.1f,0,2.9f,0.8f},{2.9f,0.8f,2.9f,2.4f},{2.9f,2.4f,2.1f,3.2f}};
            case '9' -> new float[][]{{2.9f,3.0f,1.1f,3.0f},{1.1f,3.0f,0.3f,2.2f},{0.3f,2.2f,0.3f,0.9f},{0.3f,0.9f,1,0},{1,0,2.2f,0},{2.2f,0,2.9f,0.8f},{2.9f,0.8f,2.9f,5.1f},{2.9f,5.1f,2.2f,6},{2.2f,6,1,6},{1,6,0.2f,5.2f}};
            case '-' -> new float[][]{{0.8f,3,2.2f,3}};
            default  -> new float[0][];
        };
    }

    /** The card's overall alpha: fades in from the assembly start, out at the end or after a collapse. */
    private static float fade(float clock, boolean collapse) {
        // Fades in over 250–254. The normal fade-out runs over 300–312, and after a collapse it
        // runs over 301–316 instead.
        return smooth((clock - ASSEMBLY) / 4f)
                * (collapse ? 1f - smooth((clock - (316f - 15f)) / 15f) : 1f - smooth((clock - 300f) / 12f));
    }

    /** Packs a joint's position, quantised to hundredths, into one key. */
    private static long jointKey(float vx, float vy) {
        long qx = Math.round(vx * 100.0), qy = Math.round(vy * 100.0);
        return (qx << 32) ^ (qy & 0xFFFFFFFFL);
    }

    /** The star's spectral-class tint multiplied into a palette colour, capped per channel. */
    private static int tinted(int rgb, float[] tint) {
        // Each channel is multiplied by its tint and capped at 255. Bits above the blue, green and
        // red bytes are dropped, so the result has no alpha.
        int r = Math.round(Math.min(255f, ((rgb >> 16) & 0xFF) * tint[0]));
        int g = Math.round(Math.min(255f, ((rgb >> 8) & 0xFF) * tint[1]));
        int b = Math.round(Math.min(255f, (rgb & 0xFF) * tint[2]));
        return (r << 16) | (g << 8) | b;
    }

    private static float clamp1(double x) { return (float) Math.max(0.0, Math.min(1.0, x)); }

    /**
     * Fraction of a scaled sine, always in [0, 1). Equal inputs give equal outputs, which keeps
     * the scatter and grain paths steady.
     */
    private static double hash(double x) {
        double h = Math.sin(x * 12.9898 + 78.233) * 43758.5453;
        return h - Math.floor(h);
    }

    /**
     * Clamped smoothstep 3x² − 2x³: 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(double t) {
        double x = Mth.clamp(t, 0, 1);
        return (float) (x * x * (3 - 2 * x));
    }

    private static float easeOut(double t) {
        double u = 1 - Mth.clamp(t, 0, 1);
        return (float) (1 - u * u * u);
    }
}
