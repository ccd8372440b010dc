/*
 * Computes star colours and draws the whole client-side strike effect for one falling star. Static
 * helpers map a radius, or a class index 0 to 4, to packed RGB inks, luminance-normalised tints
 * and class letters. Each instance reads target, ground, radius, class, shape and seed from a
 * HyperionFx once, then renders into two HyperionGlowBatch targets every frame. draw is the single
 * per-frame entry: before IMPACT it draws the ground marker and the falling star, and afterwards
 * the detonation, aftermath and remnant nebula, plus the collapsing core and black hole when
 * collapse is set. HyperionExtras is drawn in both phases. The Hole and the handed flag are the
 * only state that changes between frames.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import dev.ss22.hyperion.mc1211n.client.HyperionFilm;
import dev.ss22.hyperion.mc1211n.client.HyperionFrames;
import dev.ss22.hyperion.mc1211n.client.HyperionFx;
import dev.ss22.hyperion.mc1211n.client.HyperionTon618;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import net.minecraft.ChatFormatting;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class HyperionVisuals {
    /**
     * Colours are packed 0xRRGGBB ints with no alpha byte, the form that blend and every batch
     * call here take. CORE, FLARE, SCORCH and STAR equal the third stop (radius 44) of their
     * spectrum tables. WHITE is the nucleus table's third and fourth stop, so a radius-44 strike
     * uses exactly these constants.
     */
    public static final int WHITE = 16777215;
    public static final int CORE = 16761421;
    public static final int FLARE = 16747546;
    public static final int SCORCH = 11550750;
    public static final int STAR = 16773056;
    public static final int DANGER = 16732200;

    /** Radii at which the spectrum colour tables are anchored. */
    private static final double[] SPECTRUM_RADIUS = {16.0, 32.0, 44.0, 56.0, 280.0, 560.0};

    /** Colour stops per ink, one entry per {@link #SPECTRUM_RADIUS} anchor. */
    private static final int[] SPECTRUM_STAR = {16740416, 16754784, 16773056, 16054527, 14478335, 10142975};
    /**
     * Every table must hold at least as many entries as SPECTRUM_RADIUS, because sample indexes
     * table[step] with step running up to SPECTRUM_RADIUS.length - 1. All five tables hold six
     * stops.
     */
    private static final int[] SPECTRUM_FLARE = {9318164, 14244370, 16747546, 14083839, 12310783, 4885759};
    private static final int[] SPECTRUM_SCORCH = {9056280, 10500636, 11550750, 13531718, 15124382, 14469550};
    private static final int[] SPECTRUM_CORE = {14174752, 15694376, 16761421, 15266559, 13624575, 6267135};
    private static final int[] SPECTRUM_NUCLEUS = {16738890, 16756848, 16777215, 16777215, 15003903, 6727935};

    /**
     * Interpolates linearly per channel between two packed colours. Only the low 24 bits of each
     * input are read, so any alpha or sign bits are dropped, and weight is clamped to [0, 1]
     * first. Each channel is rounded on its own. For example, blend(WHITE, 0, 0.45) gives 255 + (0
     * - 255) * 0.45 = 140.25, which rounds to 140 in every channel. Channels cannot leave 0..255
     * because the weight is clamped.
     */
    private static int blend(int from, int to, double weight) {
        float w = (float) Math.max(0.0, Math.min(1.0, weight));
        int fromRed = from >> 16 & 255;
        int fromGreen = from >> 8 & 255;
        int fromBlue = from & 255;
        return Math.round(fromRed + ((to >> 16 & 255) - fromRed) * w) << 16
                | Math.round(fromGreen + ((to >> 8 & 255) - fromGreen) * w) << 8
                | Math.round(fromBlue + ((to & 255) - fromBlue) * w);
    }

    /**
     * Looks up a colour table piecewise-linearly against the SPECTRUM_RADIUS anchors. For radius
     * 38 the loop stops at step 2 (anchor 44) with mix = (38 - 32) / (44 - 32) = 0.5, so the
     * result is the midpoint of table[1] and table[2]. Radii at or below 16 return the first stop
     * and radii above 560 return the last. A NaN radius fails every comparison and also falls
     * through to the last stop.
     */
    private static int sample(int[] table, double radius) {
        if (radius <= SPECTRUM_RADIUS[0]) {
            return table[0];
        }
        for (int step = 1; step < SPECTRUM_RADIUS.length; step++) {
            if (radius <= SPECTRUM_RADIUS[step]) {
                // The previous anchor has already been passed, so mix lies in (0, 1]. It is
                // exactly 1 when radius hits an anchor, so that stop itself is returned.
                double mix = (radius - SPECTRUM_RADIUS[step - 1]) / (SPECTRUM_RADIUS[step] - SPECTRUM_RADIUS[step - 1]);
                return blend(table[step - 1], table[step], mix);
            }
        }
        return table[table.length - 1];
    }

    /** Deterministic pseudo-random value in [0, 1) derived from two integers. */
    private static double hash(int seedA, int seedB) {
        // Both seeds are widened to long before multiplying, so the products cannot overflow int;
        // the sum wraps in 64 bits. Equal seed pairs always give equal values. This is what keeps
        // the nova and nebula layouts fixed from frame to frame while time advances.
        long mixed = seedA * 374761393L + seedB * 668265263L + 1442695040888963407L;
        mixed = (mixed ^ mixed >>> 33) * -49064778989728563L;
        mixed = (mixed ^ mixed >>> 33) * -4265267296055464877L;
        // The last xor-shift mixes the high bits down. Then >>> 11 keeps the top 53 bits as a
        // non-negative integer, and scaling by 2 to the power -53 maps it into [0, 1).
        return ((mixed ^ mixed >>> 33) >>> 11) * 0x1.0p-53;
    }

    /**
     * Holds one representative radius per class index, fed into sample so the *Ink(class) colours
     * are fixed per class. Class 0 maps to 16 and gets the first stop. Class 1 maps to 38 and gets
     * the midpoint of stops 1 and 2. Classes 2, 3 and 4 land exactly on anchors 56, 280 and 560.
     * These anchors are separate from the CLASS_RADIUS thresholds that spectralClass uses.
     */
    private static final double[] CLASS_ANCHOR = {16.0, 38.0, 56.0, 280.0, 560.0};

    /**
     * Clamps any class index into 0..4 so every class-indexed lookup stays in bounds: clampClass(-1) is
     * 0 and clampClass(9) is 4. Because it never exceeds 4, spectrumTintOf can only return the first
     * five of the six SPECTRUM_TINT rows.
     */
    private static int clampClass(int index) {
        return Math.max(0, Math.min(CLASS_ANCHOR.length - 1, index));
    }

    /**
     * The five *Ink methods give one fixed colour per class through CLASS_ANCHOR, while the
     * *For(radius) methods below interpolate continuously. The constructor uses the class form
     * only when HyperionFx supplies a class of 0 or more.
     */
    public static int starInk(int clazz) {
        return sample(SPECTRUM_STAR, CLASS_ANCHOR[clampClass(clazz)]);
    }

    public static int flareInk(int clazz) {
        return sample(SPECTRUM_FLARE, CLASS_ANCHOR[clampClass(clazz)]);
    }

    public static int scorchInk(int clazz) {
        return sample(SPECTRUM_SCORCH, CLASS_ANCHOR[clampClass(clazz)]);
    }

    public static int coreInk(int clazz) {
        return sample(SPECTRUM_CORE, CLASS_ANCHOR[clampClass(clazz)]);
    }

    public static int nucleusInk(int clazz) {
        return sample(SPECTRUM_NUCLEUS, CLASS_ANCHOR[clampClass(clazz)]);
    }

    /**
     * Returns a copy, so callers may scale the array without altering the shared table.
     */
    public static float[] spectrumTintOf(int clazz) {
        return SPECTRUM_TINT[clampClass(clazz)].clone();
    }

    public static int starFor(double radius) {
        return sample(SPECTRUM_STAR, radius);
    }

    public static int flareFor(double radius) {
        return sample(SPECTRUM_FLARE, radius);
    }

    public static int scorchFor(double radius) {
        return sample(SPECTRUM_SCORCH, radius);
    }

    public static int coreFor(double radius) {
        return sample(SPECTRUM_CORE, radius);
    }

    public static int nucleusFor(double radius) {
        return sample(SPECTRUM_NUCLEUS, radius);
    }

    /**
     * blazeFor and rimFor lift the flare colour toward WHITE by 28% and 12%, while emberFor and
     * shadowFor darken it toward black by 45% and 72%. For example, emberFor keeps 55% of each
     * channel, so a channel of 200 becomes 110.
     */
    public static int blazeFor(double radius) {
        return blend(flareFor(radius), WHITE, 0.28);
    }

    public static int emberFor(double radius) {
        return blend(flareFor(radius), 0, 0.45);
    }

    public static int rimFor(double radius) {
        return blend(flareFor(radius), WHITE, 0.12);
    }

    public static int shadowFor(double radius) {
        return blend(flareFor(radius), 0, 0.72);
    }

    /** Scales a colour by {@code tint} normalised to the tint's luminance; a black tint leaves the colour unchanged. */
    public static float[] over(float[] tint, float red, float green, float blue) {
        // Luminance uses the standard 0.299 / 0.587 / 0.114 luma weights, and dividing by it
        // shifts hue while keeping overall brightness close. For example, tint {1.25, 0.55, 0.35}
        // has a luminance of 0.7365, so red, green and blue are multiplied by about 1.697, 0.747
        // and 0.475. Results are not clamped and can exceed 1.
        float lum = 0.299F * tint[0] + 0.587F * tint[1] + 0.114F * tint[2];
        // The 0.0001 floor avoids dividing by a near-zero luminance; such tints pass the colour
        // through unchanged.
        if (lum < 0.0001F) {
            return new float[] {red, green, blue};
        }
        return new float[] {red * tint[0] / lum, green * tint[1] / lum, blue * tint[2] / lum};
    }

    public static float[] tinted(int clazz, float red, float green, float blue) {
        return over(spectrumTintOf(clazz), red, green, blue);
    }

    /**
     * Applies the same luminance normalisation as over to the tint interpolated from the radius. A
     * radius of exactly 44 yields the neutral tint {1, 1, 1} with luminance 1, so the colour comes
     * back unchanged.
     */
    public static float[] tinted(double radius, float red, float green, float blue) {
        float[] tint = spectrumTint(radius);
        float lum = 0.299F * tint[0] + 0.587F * tint[1] + 0.114F * tint[2];
        if (lum < 0.0001F) {
            return new float[] {red, green, blue};
        }
        return new float[] {red * tint[0] / lum, green * tint[1] / lum, blue * tint[2] / lum};
    }

    /**
     * Holds the lower bounds of classes 1 to 4. spectralClass counts how many of them the radius
     * reaches: 31.9 is class 0, 32 up to 55.9 is class 1, 56 starts class 2, 190 starts class 3
     * and 400 starts class 4. A boundary value belongs to the higher class.
     */
    private static final double[] CLASS_RADIUS = {32.0, 56.0, 190.0, 400.0};
    /**
     * Has five entries, one per result of spectralClass (CLASS_RADIUS.length + 1). CLASS_INK must
     * keep the same length and order.
     */
    private static final String[] CLASS_NAME = {"M", "K", "G", "A", "O"};

    private static final ChatFormatting[] CLASS_INK = {
        ChatFormatting.DARK_RED, ChatFormatting.GOLD, ChatFormatting.YELLOW, ChatFormatting.AQUA, ChatFormatting.BLUE
    };

    /**
     * Walks the thresholds in ascending order and stops at the first one the radius is below, so
     * the result is always 0..4. A NaN radius fails the first comparison and gives 0. For radius
     * 120, the value is at least 32 and 56 but below 190, so the loop exits with index 2.
     */
    public static int spectralClass(double radius) {
        int index = 0;
        while (index < CLASS_RADIUS.length && radius >= CLASS_RADIUS[index]) {
            index++;
        }
        return index;
    }

    public static String spectrum(double radius) {
        return CLASS_NAME[spectralClass(radius)];
    }

    /**
     * spectrum(radius) gets its index from spectralClass, which is already in range; a
     * caller-supplied class is clamped through clampClass first.
     */
    public static String spectrumOf(int clazz) {
        return CLASS_NAME[clampClass(clazz)];
    }

    /**
     * ChatFormatting.getColor returns a boxed Integer. A null falls back to WHITE, and the mask
     * keeps only the 24 RGB bits.
     */
    public static int inkRgbOf(int clazz) {
        Integer color = CLASS_INK[clampClass(clazz)].getColor();
        return color == null ? WHITE : color & 0xFFFFFF;
    }

    public static ChatFormatting inkFor(double radius) {
        return CLASS_INK[spectralClass(radius)];
    }

    public static int inkRgb(double radius) {
        Integer color = inkFor(radius).getColor();
        return color == null ? WHITE : color & 0xFFFFFF;
    }

    /** One RGB tint per {@link #SPECTRUM_RADIUS} anchor. */
    private static final float[][] SPECTRUM_TINT = {
        {1.25F, 0.55F, 0.35F}, {1.15F, 0.72F, 0.55F}, {1.0F, 1.0F, 1.0F}, {0.92F, 0.98F, 1.10F}, {0.78F, 0.92F, 1.22F}, {0.55F, 0.80F, 1.35F}
    };

    /**
     * Walks the anchors the same way as sample but on float triples, and every path returns a
     * fresh array so callers may modify it. For radius 38, mix 0.5 between rows 1 and 2 gives
     * {1.075, 0.86, 0.775}. Radius 600 is above the last anchor and returns a copy of the sixth
     * row.
     */
    public static float[] spectrumTint(double radius) {
        if (radius <= SPECTRUM_RADIUS[0]) {
            return SPECTRUM_TINT[0].clone();
        }
        for (int step = 1; step < SPECTRUM_RADIUS.length; step++) {
            if (radius <= SPECTRUM_RADIUS[step]) {
                float mix = (float) ((radius - SPECTRUM_RADIUS[step - 1]) / (SPECTRUM_RADIUS[step] - SPECTRUM_RADIUS[step - 1]));
                float[] from = SPECTRUM_TINT[step - 1];
                float[] to = SPECTRUM_TINT[step];
                return new float[] {
                    from[0] + (to[0] - from[0]) * mix, from[1] + (to[1] - from[1]) * mix, from[2] + (to[2] - from[2]) * mix
                };
            }
        }
        return SPECTRUM_TINT[SPECTRUM_TINT.length - 1].clone();
    }

    /**
     * Times use the unit of draw's time argument; starSpeed multiplies by 20 to get per-second
     * speeds, so the unit is ticks. IMPACT is the tick at which draw switches from the fall to the
     * detonation. FALL_START, 52 ticks earlier, is when star() begins leaving its launch point.
     */
    private static final int IMPACT = 636;
    private static final int DURATION = 806;
    /**
     * After IMPACT, draw keeps rendering for AFTERGLOW ticks, or HOLE_TAIL ticks for collapsing
     * strikes, so the whole effect ends at tick 1236 or 1336.
     */
    private static final int AFTERGLOW = 600;
    private static final int HOLE_TAIL = 700;
    /**
     * FALL_HEIGHT only scales starSpeed; the drawn path comes from HyperionSkyProgram.starAt.
     */
    private static final double FALL_HEIGHT = 780.0;
    private static final int FALL_START = 584;
    /**
     * Shape the fall curve. A FALL_POWER power curve covers progress up to EASE_OUT. The last 5%
     * blends smoothstep (weight 0.25) with linear motion (weight EASE_LINEAR), and since those
     * weights sum to 1 the curve still ends at exactly 1.
     */
    private static final double EASE_OUT = 0.95;
    private static final double EASE_SHARE = 0.95;
    private static final double EASE_LINEAR = 0.75;
    private static final double FALL_POWER = 1.1;

    /**
     * Each table below has five entries indexed by class 0 to 4, or by shape for most NEBULA_*
     * geometry tables. Adding a class means extending every one of them.
     */
    private static final double[] MARK_SIZE = {8.5, 7.6, 7.0, 6.4, 6.0};
    private static final double[] MARK_RING = {5.2, 4.4, 5.6, 6.8, 2.6};
    private static final int[] EMBERS = {7, 6, 5, 3, 9};
    private static final int[] TONGUES = {7, 8, 9, 10, 12};
    private static final double[] TONGUE_SPAN = {1.7, 1.9, 2.1, 2.25, 2.6};
    private static final double[] TONGUE_SPIN = {0.006, 0.008, 0.01, 0.013, 0.018};
    private static final double[] GLINT = {4.5, 5.5, 7.0, 9.0, 12.0};
    private static final double[] WAKE = {1.15, 1.05, 1.0, 0.9, 0.8};
    private static final int[] BLAST_RINGS = {2, 3, 3, 3, 4};
    private static final int[] SPRAY = {10, 12, 14, 17, 22};
    private static final double[] SPRAY_TALL = {0.4, 0.48, 0.5, 0.55, 0.7};
    private static final int[] DEBRIS = {30, 38, 46, 54, 66};
    private static final int[] GRIT = {64, 78, 92, 108, 132};
    private static final double[] NOVA_PEAK = {0.55, 0.76, 1.0, 1.24, 1.52};
    private static final double[] NOVA_FLASH = {5.6, 4.6, 3.4, 2.6, 1.9};
    private static final double[] NOVA_RAYLIFE = {52.0, 46.0, 40.0, 34.0, 28.0};
    private static final int[] NOVA_RAYS = {9, 13, 18, 25, 34};
    private static final double[] NOVA_REACH = {1.5, 1.9, 2.4, 3.0, 3.8};
    private static final double[] NOVA_OPEN = {58.0, 44.0, 30.0, 21.0, 15.0};
    private static final double[] NOVA_SHELL = {0.85, 1.15, 1.55, 1.95, 2.45};
    private static final double[] NOVA_LOBE = {0.1, 0.22, 0.36, 0.48, 0.62};
    private static final int[] NOVA_CLUMPS = {16, 22, 30, 38, 48};
    private static final double[] NOVA_GRAIN = {0.34, 0.28, 0.23, 0.18, 0.145};
    private static final int[] NOVA_STRANDS = {6, 8, 11, 14, 18};
    private static final double[] NOVA_LIFE = {520.0, 490.0, 450.0, 400.0, 340.0};
    private static final int[] NOVA_ECHOES = {1, 1, 2, 3, 3};
    /**
     * NEBULA_RISE, LIFE, SIZE, SQUASH, CLUMPS, STARS, STARLIGHT, CROSS, ARMS, SPREAD and HAZE are
     * read with shape. NEBULA_HOT, RIM and DUST are read with clazz, so an overridden nebula shape
     * keeps the colours of the strike's class.
     */
    private static final double[] NEBULA_RISE = {104.0, 88.0, 74.0, 58.0, 40.0};
    private static final double[] NEBULA_LIFE = {660.0, 610.0, 560.0, 470.0, 360.0};
    private static final double[] NEBULA_SIZE = {1.62, 1.86, 2.14, 2.42, 2.76};
    private static final double[] NEBULA_SQUASH = {0.86, 0.74, 0.6, 0.8, 0.46};
    private static final int[] NEBULA_CLUMPS = {56, 72, 88, 104, 120};
    private static final int[] NEBULA_HOT = {13123614, 14709034, 16761962, 12310271, 8369407};
    private static final int[] NEBULA_RIM = {8006168, 11028510, 14719564, 15266559, 14084607};
    private static final int[] NEBULA_DUST = {4988434, 7221280, 10512952, 8296116, 5929128};
    private static final int[] NEBULA_STARS = {58, 84, 116, 154, 198};
    private static final double[] NEBULA_STARLIGHT = {0.34, 0.42, 0.52, 0.62, 0.76};
    private static final double[] NEBULA_CROSS = {0.18, 0.25, 0.33, 0.43, 0.55};
    private static final int[] NEBULA_ARMS = {4, 4, 6, 6, 8};
    private static final double[] NEBULA_SPREAD = {0.58, 0.76, 0.98, 1.18, 1.42};
    private static final int[] NEBULA_HAZE = {36, 46, 58, 68, 80};
    /**
     * Sets how far the sigil spokes are rotated when the marker appears. The twist is scaled by 1
     * - spread, so it unwinds to zero over the first 7 ticks.
     */
    private static final double[] OPEN_TWIST = {0.55, 1.1, 1.75, 2.4, 3.2};

    /** Eased fall progress: a power curve up to {@link #EASE_OUT}, then a smoothstep/linear blend into the foot. */
    private static double fall(double x) {
        // Maps progress 0..1 onto eased progress with fall(0) = 0, fall(0.95) = 0.95 and fall(1) =
        // 1, so the two pieces join. For example, x = 0.5 gives (0.5 / 0.95)^1.1 * 0.95 ≈ 0.469. x
        // = 0.975 gives local 0.5 and 0.95 + 0.05 * (0.25 * 0.5 + 0.75 * 0.5) = 0.975.
        if (x <= EASE_OUT) {
            return Math.pow(x / EASE_OUT, FALL_POWER) * EASE_OUT;
        }
        // local rescales the last 5% of progress into 0..1 for the smoothstep-and-linear blend.
        double local = (x - EASE_OUT) / (1.0 - EASE_OUT);
        return EASE_OUT + (1.0 - EASE_OUT) * (0.25 * smooth(local) + EASE_LINEAR * local);
    }

    /** d(fall)/d(x). */
    private static double fallRate(double x) {
        // Takes the derivative of fall piece by piece; the trailing EASE_OUT / EASE_OUT and (1 -
        // EASE_OUT) / (1 - EASE_OUT) factors cancel. For example, x = 0.5 gives 1.1 * (0.5263)^0.1
        // ≈ 1.03. In the tail, local = 0.5 gives 1.5 * 0.25 + 0.75 = 1.125.
        if (x <= EASE_OUT) {
            return FALL_POWER * Math.pow(x / EASE_OUT, FALL_POWER - 1.0) * EASE_OUT / EASE_OUT;
        }
        double local = (x - EASE_OUT) / (1.0 - EASE_OUT);
        return (1.0 - EASE_OUT) * ((1.5 * local * (1.0 - local)) + EASE_LINEAR) / (1.0 - EASE_OUT);
    }

    /** Unit vector pointing opposite to the star's current motion. */
    public Vec3 tailDirection(float time) {
        // Steps one time unit back along the same path. star() is clamped before FALL_START and
        // after IMPACT, so there delta is zero and the straight-up fallback is returned instead of
        // dividing by zero.
        Vec3 before = star(time - 1.0F);
        Vec3 delta = star(time).subtract(before);
        double length = delta.length();
        return length < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : delta.scale(-1.0 / length);
    }

    /** Terrain query used to place ground effects. */
    public interface Land {
        /**
         * Callers skip ground-placed effects at positions where this returns false: the whole
         * marker, the ground part of the detonation and individual smoke puffs.
         */
        boolean has(double x, double z);

        /**
         * NaN means no height is known; detonation's smoke puffs then sit at the target's y
         * instead.
         */
        default double surface(double x, double z) {
            return Double.NaN;
        }
    }

    private final HyperionFx fx;
    private final Vec3 target;
    /**
     * Holds the integer ground height from HyperionFx. heart places its buried core relative to
     * it, and the constructor mixes it into the extras seed. Several methods declare a local Vec3
     * named ground, equal to target, which shadows this field.
     */
    private final int ground;
    private final double radius;
    /**
     * Holds an angle in radians derived from the target's x and z. Nearly every rotation below
     * adds a multiple of it, so strikes at different places are not drawn identically.
     */
    private final double spin;
    /**
     * Holds the horizontal unit vector at angle spin, passed as the orientation of every
     * batch.flat disc.
     */
    private final Vec3 axis;
    /**
     * Holds the supplied class, or one derived from radius by spectralClass. It chooses colours,
     * sigil, corona and most per-class table entries.
     */
    private final int clazz;
    /**
     * Selects the blast, residue and remnant nebula variants, and defaults to clazz.
     */
    private final int shape;
    /**
     * The five inks are fixed at construction and reused by every draw method.
     */
    private final int star;
    private final int flare;
    private final int scorch;
    private final int core;
    private final int nucleus;
    private final HyperionExtras extras;
    private final boolean collapse;
    /**
     * Shared with callers through hole(); the object itself never changes, only its fields.
     */
    private final Hole hole = new Hole();
    /**
     * Becomes true on the first frame blackhole is visible, so HyperionTon618.show runs once per
     * instance while hold runs every visible frame.
     */
    private boolean handed;

    /** State of the black hole formed by a collapsing strike. */
    public static final class Hole {
        /**
         * blackhole overwrites at and radius on every frame its fade is positive; otherwise they
         * keep their last values. draw resets on to 0 at the start of each frame.
         */
        public Vec3 at = Vec3.ZERO;
        public Vec3 axis = new Vec3(0.0, 1.0, 0.0);
        public double radius;
        public float on;
    }

    /**
     * Returns the live instance rather than a copy, so a caller holding it sees later frames'
     * updates.
     */
    public Hole hole() {
        return hole;
    }

    public boolean collapse() {
        return collapse;
    }

    /**
     * The order of assignments matters: clazz must be set before shape and the five inks, which
     * read it, and spin before axis and extras.
     */
    public HyperionVisuals(HyperionFx fx) {
        this.fx = fx;
        this.target = fx.target();
        this.ground = fx.ground();
        this.radius = fx.radius();
        // A negative class from HyperionFx means the class is derived from the radius; for
        // example, radius 100 gives class 2.
        this.clazz = fx.clazz() >= 0 ? fx.clazz() : spectralClass(this.radius);
        // An explicit nebula shape overrides the class-derived one.
        this.shape = fx.nebula() >= 0 ? fx.nebula() : this.clazz;
        // With an explicit class the colours are the fixed per-class stops; otherwise they are
        // interpolated from the radius, so two strikes of the same derived class can still differ
        // in colour.
        this.star = fx.clazz() >= 0 ? starInk(this.clazz) : starFor(this.radius);
        this.flare = fx.clazz() >= 0 ? flareInk(this.clazz) : flareFor(this.radius);
        this.scorch = fx.clazz() >= 0 ? scorchInk(this.clazz) : scorchFor(this.radius);
        this.core = fx.clazz() >= 0 ? coreInk(this.clazz) : coreFor(this.radius);
        this.nucleus = fx.clazz() >= 0 ? nucleusInk(this.clazz) : nucleusFor(this.radius);
        // Java's % keeps the sign of the dividend, so negative coordinates give a spin in (-2π,
        // 0], which enters sin, cos and angle sums directly. For example, target x 10 and z 20
        // give 310 + 340 = 650, and 650 mod 2π ≈ 2.832.
        this.spin = (fx.target().x * 31.0 + fx.target().z * 17.0) % (2 * Math.PI);
        this.axis = new Vec3(Math.cos(spin), 0.0, Math.sin(spin));
        // Shift binds tighter than xor, so the seed is fx.seed() shifted left 17 bits and then
        // xored with the ground height. For example, seed 3 and ground 64 give 393216 ^ 64 =
        // 393280.
        this.extras = new HyperionExtras(this, target, radius, ground, spin, (long) fx.seed() << 17 ^ fx.ground(), this.clazz, this.shape);
        this.collapse = fx.collapse();
    }

    public int star() {
        return star;
    }

    public int flare() {
        return flare;
    }

    public int scorch() {
        return scorch;
    }

    public int core() {
        return core;
    }

    public int nucleus() {
        return nucleus;
    }

    /**
     * Uses the radius, not clazz, so an explicit class from HyperionFx does not change this
     * letter.
     */
    public String spectrum() {
        return spectrum(radius);
    }

    public Vec3 target() {
        return target;
    }

    /** Sphere center during the fall. */
    public Vec3 star(float time) {
        // Progress between FALL_START and IMPACT is clamped to 0..1, eased by fall, and used to
        // slide the star from its launch point (HyperionSkyProgram.starAt at FALL_START) toward
        // the target. For example, at time 610 progress is 26 / 52 = 0.5 and eases to 0.469. That
        // leaves 53.1% of both the horizontal offset and the height difference, plus a constant 5.
        double fall = fall(Mth.clamp((time - FALL_START) / (double) (IMPACT - FALL_START), 0.0, 1.0));
        Vec3 launch = HyperionSkyProgram.starAt(FALL_START, target);
        Vec3 delta = new Vec3(launch.x - target.x, 0.0, launch.z - target.z);
        double horizontal = delta.length();
        // remaining is the horizontal distance still to go, shrinking to 0 at full progress.
        double remaining = horizontal * (1.0 - fall);
        double rise = launch.y - target.y;
        // The +5 keeps the star 5 blocks above the target even at full progress.
        double lift = rise * (1.0 - fall) + 5.0;
        // A launch point almost straight above the target would divide by a near-zero length, so
        // the star drops vertically instead.
        if (horizontal < 1.0e-3) {
            return new Vec3(target.x, target.y + lift, target.z);
        }
        return new Vec3(
                target.x + delta.x / horizontal * remaining,
                target.y + lift,
                target.z + delta.z / horizontal * remaining);
    }

    /**
     * Always returns the +X unit vector, whatever the time and target.
     */
    public Vec3 entry() {
        return new Vec3(1.0, 0.0, 0.0);
    }

    /** Current fall speed in blocks per second. */
    public double starSpeed(float time) {
        // Progress here is time / IMPACT over the whole span from 0, clamped to 0..1. For example,
        // at time 318 the rate at 0.5 is about 1.03, so the speed is 780 * 1.03 * 20 / 636 ≈ 25.3
        // blocks per second.
        return FALL_HEIGHT * fallRate(Mth.clamp(time / IMPACT, 0.0, 1.0)) * 20.0 / IMPACT;
    }

    /**
     * Called once per frame, with IMPACT marking the landing. land answers terrain queries, and
     * viewDistance is the camera distance beyond which the sigil fades. Outside 0..IMPACT + tail nothing
     * is drawn at all, extras included.
     */
    public void draw(HyperionGlowBatch batch, HyperionGlowBatch sky, double time, double viewDistance, Land land) {
        // on is cleared before the time check, so a frame that draws nothing still leaves it at 0.
        hole.on = 0.0F;
        int tail = collapse ? HOLE_TAIL : AFTERGLOW;
        if (time < 0.0 || time > IMPACT + tail) {
            return;
        }
        // Exactly one phase runs per frame: marker and fall before IMPACT, detonation and
        // aftermath from IMPACT on. extras receive the absolute time in both phases.
        if (time < IMPACT) {
            mark(batch, time, viewDistance, land);
            fall(batch, sky, time);
            extras.draw(batch, sky, time, land);
            return;
        }
        // Post-impact methods take time relative to the landing, so their constants count ticks
        // after impact.
        double sinceImpact = time - IMPACT;
        detonation(batch, sky, sinceImpact, land);
        aftermath(batch, sky, sinceImpact, land);
        extras.draw(batch, sky, time, land);
    }

    private void mark(HyperionGlowBatch batch, double time, double viewDistance, Land land) {
        double t = time;
        // lead stays 1 until IMPACT - 3 and eases to 0 at IMPACT, so every marker element fades
        // out in the last 3 ticks. For example, time 634.5 gives 1 - smooth(0.5) = 0.5.
        float lead = 1.0F - smooth((time - (IMPACT - 3)) / 3.0);
        Vec3 camera = batch.camera();
        Vec3 target = this.target;
        // Without terrain at the target nothing of the marker is drawn, not even the danger rings
        // or embers.
        if (!land.has(target.x, target.z)) {
            return;
        }
        // grow rises over 2 ticks and falls between ticks 3 and 18, so the first tall column is a
        // brief flash while its height climbs toward 290 over 5 ticks.
        float grow = smooth(t / 2.0) * (1.0F - smooth((t - 3.0) / 15.0));
        batch.column(target, 30.0 + 260.0 * smooth(t / 5.0), 0.9, 3, 0, star, 0.9F * grow * lead);
        rings(batch, time, lead);

        // spread goes from 0 to 1 over the first 7 ticks. sigil uses 1 - spread, so the glyph
        // starts large, raised and twisted, then settles to its resting size.
        double spread = smooth(t / 7.0);
        float flash = lead * smooth(t / 2.0);
        // fade ends at tick 3, so afterwards the 0.003 threshold skips the initial billboard and
        // disc, whose size grows from 2.6 to 26.6.
        float fade = (float) (1.0 - smooth(t / 3.0)) * lead;
        if (fade > 0.003F) {
            double size = 2.6 + 24.0 * smooth(t / 3.0);
            batch.billboard(target.add(0.0, 2.2, 0.0), size, 0, 0, star, 0.75F * fade, 0.0);
            batch.flat(target.add(0.0, 0.4, 0.0), axis, size * 0.8, size * 0.8, 7, 0, flare, 0.3F * fade);
        }
        // Collapsing strikes add violet marker elements whose fixed colours do not follow the
        // star's class.
        if (collapse) {
            int violet = 11032063;
            int pale = 15785215;
            // ring fades between ticks 8 and 42.
            float ring = lead * (1.0F - smooth((t - 8.0) / 34.0));
            if (ring > 0.003F) {
                batch.column(target, 40.0 + 260.0 * smooth(t / 8.0), 0.9, 3, 0, violet, 0.85F * ring);
                for (int lane = 0; lane < 3; lane++) {
                    // Each of the three lanes repeats every 42 ticks, offset by a third of a
                    // period. A lane shrinks from 5.5 to 0.9 times MARK_SIZE and fades as it goes,
                    // so the rings appear to converge on the target.
                    double phase = (t / 42.0 + lane / 3.0) % 1.0;
                    double ringSize = MARK_SIZE[clazz] * (5.5 - 4.6 * phase);
                    batch.flat(target.add(0.0, 0.9, 0.0), axis, ringSize, ringSize, 1, lane % 2, violet, (float) (0.5 * (1.0 - phase) * ring));
                }
                batch.billboard(target.add(0.0, 1.4, 0.0), 5.2, 0, pale, 0.7F * ring);
            }
            // veil fades in between ticks 6 and 14 and out between ticks 400 and 470.
            float veil = lead * smooth((t - 6.0) / 8.0) * (1.0F - smooth((t - 400.0) / 70.0));
            if (veil > 0.003F) {
                // side is axis rotated 90 degrees in the horizontal plane, giving the second basis
                // vector for placing points on a circle.
                Vec3 side = new Vec3(-axis.z, 0.0, axis.x);
                double reach = MARK_SIZE[clazz] * 1.55;
                // sweep approaches 3.4 radians with a 46-tick time constant, so the four arcs turn
                // fast at first and then slow almost to a stop.
                double sweep = 3.4 * (1.0 - Math.exp(-t / 46.0));
                for (int lane = 0; lane < 4; lane++) {
                    double angleA = sweep + lane * Math.PI * 0.5 + 0.16;
                    double angleB = angleA + 0.86;
                    Vec3 startA = target.add(axis.scale(reach * Math.cos(angleA))).add(side.scale(reach * Math.sin(angleA))).add(0.0, 1.05, 0.0);
                    Vec3 endA = target.add(axis.scale(reach * Math.cos(angleB))).add(side.scale(reach * Math.sin(angleB))).add(0.0, 1.05, 0.0);
                    batch.bar(startA, endA, 0.32, 12, 1, violet, 0.42F * veil);
                    batch.bar(startA, endA, 0.11, 12, 0, pale, 0.58F * veil);
                }
            }
        }
        // halo and spark both scale with flash, which builds over the first 2 ticks. halo fades
        // out by tick 12 and spark by tick 9.
        float halo = (1.0F - smooth((t - 2.0) / 10.0)) * flash;
        if (halo > 0.003F) {
            double size = MARK_SIZE[clazz] * (0.5 + 5.0 * smooth(t / 10.0));
            batch.flat(target.add(0.0, 0.55, 0.0), axis, size, size, 9, 0, core, 0.45F * halo);
            batch.flat(target.add(0.0, 0.7, 0.0), axis, size * 0.965, size * 0.965, 9, 1, WHITE, 0.22F * halo);
        }
        float spark = (1.0F - smooth((t - 1.0) / 8.0)) * flash;
        if (spark > 0.003F) {
            double size = MARK_SIZE[clazz] * (1.0 + 2.6 * (1.0 - smooth((t - 1.0) / 8.0)));
            batch.flat(target.add(0.0, 0.8, 0.0), axis, size, size, 1, 1, flare, 0.55F * spark);
        }
        // The sigil, and everything scaled by sigilAlpha, also fades once the camera is more than
        // viewDistance blocks from the target, reaching zero 48 blocks further out.
        float sigilAlpha = smooth(t / 3.0) * lead * fade(camera, target, viewDistance);
        sigil(batch, target, MARK_SIZE[clazz] * (1.0 + 2.4 * (1.0 - spread)), time, sigilAlpha, spread);
        // pulse swings between 0.5 and 1.0.
        float pulse = 0.75F + 0.25F * (float) Math.sin(time * 0.9);
        batch.billboard(target.add(0.0, 1.2, 0.0), 3.2, 0, 0, star, 0.8F * sigilAlpha * pulse, 0.0);
        batch.column(target, 48.0, 0.45, 3, 0, star, 0.55F * sigilAlpha * smooth((t - 6.0) / 6.0));
        // Tall marker column, skipped while a cinematic is playing.
        if (!HyperionFilm.playing()) {
            float rise = smooth((t - 6.0) / 10.0);
            batch.column(target, 40.0 + 220.0 * rise, 0.13, 3, 0, star, 0.3F * sigilAlpha * rise);
        }
        // heat grows quadratically over the whole wait. For example, time 318 gives 0.25 and a
        // scorch disc of 4 + 16 * 0.25 = 8.
        float heat = (float) Math.pow(Mth.clamp(time / IMPACT, 0.0, 1.0), 2.0);
        batch.flat(target.add(0.0, 0.6, 0.0), axis, 4.0 + 16.0 * heat, 4.0 + 16.0 * heat, 7, 0, scorch, 0.55F * heat * lead);
        batch.flat(target.add(0.0, 0.8, 0.0), axis, 3.0 + 10.0 * heat, 3.0 + 10.0 * heat, 1, 1, flare, 0.35F * heat * lead);
        embers(batch, time, lead);
    }

    /**
     * Draws the class-specific ground glyph; ring radius, lift and twist all shrink to their
     * resting values as spread reaches 1. Classes 0 to 3 have their own branches, and any other
     * class takes the last one.
     */
    private void sigil(HyperionGlowBatch batch, Vec3 center, double size, double time, float alpha, double spread) {
        // At spread 0 the ring is 1.9 times MARK_RING and the lifted plane sits 3.75 above the
        // center. At spread 1 these become 1 times and 0.55.
        double ring = MARK_RING[clazz] * (1.0 + 0.9 * (1.0 - spread));
        Vec3 lifted = center.add(0.0, 0.55 + 3.2 * (1.0 - spread), 0.0);
        double twist = (1.0 - spread) * OPEN_TWIST[clazz];
        if (clazz == 0) {
            // Branching segmented cracks radiating from the ring.
            batch.flat(center, axis, ring, ring, 7, 0, scorch, 0.55F * alpha);
            batch.flat(center, axis, ring * 0.62, ring * 0.62, 7, 0, flare, 0.28F * alpha);
            batch.flat(lifted, axis, size, size, 1, 3, scorch, 0.42F * alpha);
            for (int spoke = 0; spoke < 5; spoke++) {
                // Spaces five spokes by 2π/5, with spin * 2 rotating the whole pattern per strike.
                double angle = spin * 2.0 + twist * 0.6 + spoke * 1.2566370614359172;
                Vec3 anchor = center.add(Math.cos(angle) * ring * 0.85, 0.35, Math.sin(angle) * ring * 0.85);
                // spoke * 13 % 7 / 7 gives 0, 6/7, 5/7, 4/7 and 3/7 for spokes 0 to 4, so each
                // crack reaches a different, fixed length.
                double reach = (size - ring) * (0.55 + 0.45 * (spoke * 13 % 7 / 7.0));
                for (int seg = 0; seg < 3; seg++) {
                    // seg * 5 is a multiple of 5, so every segment of one spoke bends by the same
                    // (spoke % 5 - 2) * 0.15, that is -0.3 to 0.3 radians.
                    double segAngle = angle + ((spoke + seg * 5) % 5 - 2) * 0.15;
                    Vec3 next = anchor.add(Math.cos(segAngle) * reach * 0.5, 0.0, Math.sin(segAngle) * reach * 0.5);
                    // flick keeps each segment between 35% and 100% brightness, with a phase per
                    // segment and spoke.
                    float flick = 0.35F + 0.65F * (float) Math.abs(Math.sin(time * 0.25 - seg * 0.8 + spoke));
                    batch.bar(anchor, next, size * 0.075 * (1.0 - 0.16 * seg), 3, 0, seg == 1 ? flare : scorch, 0.6F * alpha * flick);
                    anchor = next;
                }
            }
        } else if (clazz == 1) {
            batch.flat(center, axis, ring, ring, 1, 1, core, 0.85F * alpha);
            batch.flat(center, axis, ring * 0.45, ring * 0.45, 1, 0, flare, 0.25F * alpha);
            for (int spoke = 0; spoke < 8; spoke++) {
                // Even spokes are long flare bars and odd spokes shorter core bars; all of them
                // rotate slowly with time.
                boolean long_ = (spoke & 1) == 0;
                double angle = spin + twist + spoke * (Math.PI / 4.0) + time * 0.006;
                Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                double innerReach = ring * (long_ ? 1.25 : 1.22);
                double outerReach = size * (long_ ? 1.55 : 1.15);
                batch.bar(lifted.add(dir.scale(innerReach)), lifted.add(dir.scale(outerReach)), size * (long_ ? 0.07 : 0.045),
                        3, 0, long_ ? flare : core, 0.7F * alpha);
            }
        } else if (clazz == 2) {
            batch.flat(center, axis, ring, ring, 6, 0, core, 0.95F * alpha);
            batch.flat(center, axis, ring * 0.34, ring * 0.34, 0, 0, flare, 0.5F * alpha);
            for (int spoke = 0; spoke < 6; spoke++) {
                double angle = spin + twist + spoke * (Math.PI / 3.0) + time * 0.01;
                Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                Vec3 base = lifted.add(dir.scale(size * 1.02));
                batch.bar(base, base.add(dir.scale(size * 0.3)), size * 0.055, 3, 0, flare, 0.55F * alpha);
            }
        } else if (clazz == 3) {
            // Class 3 spokes wobble by up to 0.03 radians instead of rotating continuously.
            double wobble = Math.sin(time * 0.9) * 0.03;
            batch.flat(center, axis, ring, ring, 1, 0, flare, 0.5F * alpha);
            batch.flat(center, axis, ring * 0.55, ring * 0.55, 1, 2, core, 0.2F * alpha);
            for (int spoke = 0; spoke < 8; spoke++) {
                double angle = spin + twist * 0.6 + spoke * (Math.PI / 4.0) + wobble;
                Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                boolean long_ = (spoke & 1) == 0;
                double outerReach = size * (long_ ? 1.55 : 1.22);
                batch.bar(lifted.add(dir.scale(ring * 1.05)), lifted.add(dir.scale(outerReach)), size * (long_ ? 0.035 : 0.025),
                        3, 0, long_ ? core : flare, 0.8F * alpha);
            }
        } else {
            batch.flat(center, axis, ring, ring, 1, 2, core, 0.85F * alpha);
            batch.flat(center, axis, ring * 0.4, ring * 0.4, 0, 0, nucleus, 0.6F * alpha);
            for (int spoke = 0; spoke < 8; spoke++) {
                double angle = spin + twist + spoke * (Math.PI / 4.0) + time * 0.024;
                Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                batch.bar(lifted.add(dir.scale(ring * 1.1)), lifted.add(dir.scale(size * 1.15)), size * 0.045, 3,
                        0, core, 0.72F * alpha);
            }
            // The outer disc breathes by up to 12% in size.
            double breath = 1.0 + 0.12 * Math.sin(time * 0.7);
            batch.flat(center.add(0.0, 0.3, 0.0), axis, size * 1.35 * breath, size * 1.35 * breath,
                    1, 2, flare, 0.28F * alpha);
            // Three orbs spaced 2π/3 circle the glyph against the spin direction while bobbing
            // vertically.
            for (int orb = 0; orb < 3; orb++) {
                double angle = spin - time * 0.045 + twist * 1.3 + orb * 2.0943951023931953;
                batch.billboard(
                        center.add(Math.cos(angle) * size * 1.02, 1.4 + 0.7 * Math.sin(time * 0.3 + orb), Math.sin(angle) * size * 1.02),
                        size * 0.16, 4, orb % 2, nucleus, 0.75F * alpha, angle);
            }
        }
    }

    /** Danger rings around the target until the star lands. */
    private void rings(HyperionGlowBatch batch, double time, float alpha) {
        Vec3 target = this.target;
        // Rings fade in from tick 1 over 4 ticks. They also fade with camera distance beyond a
        // fixed 400 blocks, independent of viewDistance.
        float visible = smooth((time - 1.0) / 4.0) * alpha * fade(batch.camera(), target, 400.0);
        if (visible <= 0.003F) {
            return;
        }
        // late ramps up over the final 20 ticks before impact and raises the alpha of the inner
        // rings.
        float late = smooth((time - (IMPACT - 20)) / 20.0);
        float pulse = 0.72F + 0.28F * (float) Math.sin(time * 0.55);
        double radius = this.radius;
        // The inner, outer (1.25 times) and far (1.55 times) rings sit just above the ground, and
        // every ring size here is divided by the same 0.86.
        batch.flat(target.add(0.0, 0.12, 0.0), axis, radius / 0.86, radius / 0.86, 1, 2, DANGER, visible * pulse * (0.5F + 0.5F * late));
        batch.flat(target.add(0.0, 0.12, 0.0), axis, radius / 0.86, radius / 0.86, 1, 0, WHITE, visible * pulse * (0.22F + 0.5F * late));
        double outer = this.radius * 1.25;
        batch.flat(target.add(0.0, 0.1, 0.0), axis, outer / 0.86, outer / 0.86, 1, 0, DANGER, visible * (0.3F + 0.25F * late) * (0.6F + 0.4F * pulse));
        double far = this.radius * 1.55;
        batch.flat(target.add(0.0, 0.1, 0.0), axis, far / 0.86, far / 0.86, 1, 1, DANGER, visible * 0.12F * pulse);
        // motes appear from tick 30 and are gone by impact.
        float motes = smooth((time - 30.0) / 40.0) * (1.0F - smooth((time - (IMPACT - 10)) / 10.0));
        if (motes > 0.003F) {
            for (int mote = 0; mote < 6; mote++) {
                double angle = spin * 2.0 + mote * 1.0472;
                // mote * 7 % 5 yields 0, 2, 4, 1, 3, 0 for motes 0 to 5, scattering their
                // distances from 0.75 to 1.11 times the radius.
                double reach = this.radius * (0.75 + 0.45 * (mote * 7 % 5) / 5.0);
                batch.billboard(
                        target.add(Math.cos(angle) * reach, 0.3 + 2.5 * (1.0 + Math.sin(time * 0.2 + mote)), Math.sin(angle) * reach),
                        1.1 + 1.6 * (mote * 13 % 7) / 7.0, 4, mote % 2, flare, 0.4F * motes, time * 0.05 + mote);
            }
        }
    }

    private void embers(HyperionGlowBatch batch, double time, float alpha) {
        // Embers fade in between ticks 10 and 30 and fade out over the last 12 ticks before
        // impact.
        float visible = smooth((time - 10.0) / 20.0) * alpha * (1.0F - smooth((time - (IMPACT - 12)) / 12.0));
        if (visible <= 0.003F) {
            return;
        }
        int count = EMBERS[clazz];
        for (int ember = 0; ember < count; ember++) {
            // Each ember loops through a 100-tick life, offset by 37 ticks per index, and (int)
            // time makes it step once per whole tick. For example, ember 1 at time 100 has (100 +
            // 37) % 100 = 37, so life 0.37.
            float life = ((int) time + ember * 37) % 100 / 100.0F;
            double angle = spin * 3.0 + (double) ember / count * 6.283185307179586 + life * 0.8;
            // ember * 29 % 10 picks a fixed distance between 0.15 and 0.78 times the radius for
            // each ember.
            double reach = radius * (0.15 + 0.7 * (ember * 29 % 10 / 10.0));
            double height = 1.0 + life * (14.0 + 10.0 * (ember * 17 % 5) / 5.0);
            Vec3 pos = target.add(Math.cos(angle) * reach, height, Math.sin(angle) * reach);
            float flick = 0.55F + 0.45F * (float) Math.sin(time * 0.6 + ember * 2.1);
            batch.billboard(
                    pos, 0.9 + 1.1 * life, 4, ember % 2,
                    ember % 2 == 0 ? flare : scorch, 0.5F * visible * flick, angle + time * 0.02);
        }
    }

    /**
     * Draws the star on its path: trailing ribbons, stacked glows, a glint and the corona, then a
     * sky-batch streak near the end.
     */
    private void fall(HyperionGlowBatch batch, HyperionGlowBatch sky, double time) {
        Vec3 vec = star((float) time);
        double cameraDistance = vec.distanceTo(batch.camera());
        // Nothing is drawn before IMPACT - 112 = 524. The star then fades in over 8 ticks while
        // still parked at its launch point, because star() only starts moving at FALL_START.
        float rise = smooth((time - (IMPACT - 112)) / 8.0);
        if (rise <= 0.003F) {
            return;
        }
        // nearness is 1 at the camera and 0 from 5000 blocks on.
        float nearness = (float) Mth.clamp(1.0 - cameraDistance / 5000.0, 0.0, 1.0);
        double fall = fall(Mth.clamp((time - FALL_START) / (double) (IMPACT - FALL_START), 0.0, 1.0));
        // scale ties the star's size to the strike radius, with radius 56 giving 1 and the result
        // clamped to 0.35..6.
        double scale = Mth.clamp(radius / 56.0, 0.35F, 6.0);
        // starSize shrinks from a distant size of 432 toward the radius-based size as fall approaches
        // 1. For radius 56 it is 432 at fall 0 and max(61, 64.8) = 64.8 at fall 1. Radius 280
        // gives scale 5 and 305 at fall 1.
        double starSize = Math.max((16.0 + 45.0 * Math.pow(fall, 1.5)) * scale, 432.0 * (1.0 - 0.85 * fall));
        double glowSize = starSize * 0.27;
        double snap = starSize * 1.15;
        // fallPresence needs fall above 0, so the trail ribbons only appear once the star moves.
        // They reach full strength at fall 1/6 and fade in the last 10 ticks.
        float fallPresence = rise * (float) Mth.clamp(fall * 6.0, 0.0, 1.0) * (1.0F - smooth((time - (IMPACT - 10)) / 10.0));
        // tail points back along the motion, so the ribbons stream behind the star.
        Vec3 tail = tailDirection((float) time);
        if (fallPresence > 0.003F) {
            // Trail lengths grow with camera distance and never drop below 240 and 160.
            double reach = Math.max(240.0, cameraDistance * 0.35);
            double thin = Math.max(160.0, cameraDistance * 0.22);
            double rushWidth = WAKE[clazz];
            Vec3 sideAxis = new Vec3(Math.cos(spin + Math.PI / 2), 0.0, Math.sin(spin + Math.PI / 2));
            batch.ribbon(vec, vec.add(tail.scale(reach)), Vec3.ZERO, starSize * 0.6 * rushWidth, starSize * 0.6 * rushWidth + reach * 0.1, 24,
                    3, 0, core, 0.9F * fallPresence);
            batch.ribbon(vec, vec.add(tail.scale(reach * 0.9)), Vec3.ZERO, starSize * 0.25 * rushWidth,
                    starSize * 0.25 * rushWidth + reach * 0.03, 24, 3, 0, nucleus, 0.8F * fallPresence);
            batch.ribbon(vec, vec.add(tail.scale(reach * 0.75)).add(sideAxis.scale(reach * 0.12)), Vec3.ZERO,
                    starSize * 0.3 * rushWidth, starSize * 0.3 * rushWidth + reach * 0.05, 16, 3, 0, star, 0.45F * fallPresence);
            batch.ribbon(vec, vec.add(tail.scale(thin)), tail.scale(0.06), starSize * 0.9 * rushWidth, starSize * 0.9 * rushWidth + thin * 0.2, 24, 3,
                    1, scorch, 0.6F * fallPresence);
            batch.ribbon(vec, vec.add(tail.scale(reach * 0.55)).add(sideAxis.scale(-reach * 0.09)), tail.scale(-0.03),
                    starSize * 0.35 * rushWidth, starSize * 0.35 * rushWidth + reach * 0.04, 20, 3, 2, flare, 0.55F * fallPresence);
        }
        // Clamps a copy of clazz and passes it as the fourth argument of the shaped nucleus
        // billboard.
        int variant = Math.max(0, Math.min(4, clazz));
        // build reaches 1 at fall 1/3, and late ramps over the last 22% of eased progress;
        // together they brighten the core as the star nears the ground.
        float build = (float) Mth.clamp(fall * 3.0, 0.0, 1.0);
        float late = smooth((fall - 0.78) / 0.22);
        float glow = 0.18F + 0.22F * build + 0.6F * late;
        batch.billboard(vec, starSize * 4.4, 0, 1, core, 0.24F * rise * glow, 0.0);
        batch.billboard(vec, starSize * 2.3, 0, 1, core, (0.3F + 0.08F * nearness) * rise * glow, 0.0);
        batch.billboard(vec, starSize * 1.7, 0, 1, star, 0.14F * rise * glow, 0.0);
        batch.billboard(vec, starSize * 0.98, 13, variant, nucleus, rise, 0.0);
        batch.billboard(vec, glowSize, 0, 0, nucleus, (0.18F + 0.37F * (float) fall) * rise * glow * build, 0.0);
        batch.billboard(vec, glowSize * 0.55, 0, 0, nucleus, (0.22F + 0.53F * (float) fall) * rise * glow * build, 0.0);
        batch.billboard(vec, snap, 2, 0, flare, (0.85F + 0.15F * nearness) * rise * build,
                spin + time * 0.004);
        batch.rect(vec, starSize * GLINT[clazz], starSize * (0.26 - 0.012 * clazz), 10, 0, core, 0.34F * rise * build * (0.5F + 0.5F * nearness));
        if (rise > 0.02F) {
            corona(batch, vec, starSize, time, fall, rise * build * (0.22F + 0.78F * late));
        }
        // lateRise fades in from time 596 to 610.
        float lateRise = smooth((time - 604.0 + 8.0) / 14.0);
        if (lateRise > 0.0F) {
            Vec3 down = new Vec3(0.0, -1.0, 0.0);
            // The pulled billboard is oriented by the screen angle sky computes for the downward
            // direction from the star.
            double screenAngle = sky.screenAngle(vec, down);
            sky.billboardPulled(vec.add(down.scale(starSize * 1.35)), 45.0, starSize * 1.55,
                    0, 0, flare, 0.3F * lateRise, screenAngle);
            sky.billboard(vec, starSize * 1.8, 0, 0, nucleus, 0.4F * lateRise, 0.0);
            batch.rect(vec, starSize * 12.0, starSize * 0.35, 10, 0, nucleus, 0.35F * lateRise);
        }
    }

    /** Class-specific corona around the falling star. */
    private void corona(HyperionGlowBatch batch, Vec3 vec, double size, double time, double fall, float alpha) {
        // Picks the corona by clazz; any class other than 0 to 3 uses the filament form.
        if (clazz == 0) {
            coronaLobes(batch, vec, size, time, alpha);
        } else if (clazz == 1) {
            coronaBeads(batch, vec, size, time, fall, alpha);
        } else if (clazz == 2) {
            coronaTongues(batch, vec, size, time, fall, alpha);
        } else if (clazz == 3) {
            coronaSpikes(batch, vec, size, time, fall, alpha);
        } else {
            coronaFilaments(batch, vec, size, time, fall, alpha);
        }
    }

    private void coronaLobes(HyperionGlowBatch batch, Vec3 vec, double size, double time, float alpha) {
        for (int lobe = 0; lobe < 5; lobe++) {
            // Spaces five lobes by 2π/5 and turns them slowly with time. lobe * 11 % 5 gives 0..4,
            // placing each lobe at a different distance from 0.8 to 1.04 times size.
            double angle = spin + lobe * 1.2566370614359172 + time * 0.004;
            double lift = 0.38 * Math.sin(time * 0.02 + lobe * 1.3);
            batch.billboard(
                    vec.add(new Vec3(Math.cos(angle), lift, Math.sin(angle)).normalize().scale(size * (0.8 + 0.3 * (lobe * 11 % 5 / 5.0)))),
                    size * (0.95 + 0.12 * Math.sin(time * 0.05 + lobe)), 4, lobe % 2, lobe % 2 == 0 ? scorch : flare,
                    0.14F * alpha, angle);
        }
        // Three upward-tilted ribs spaced 2π/3 add curved scorch ribbons.
        for (int rib = 0; rib < 3; rib++) {
            double angle = spin + rib * 2.0943951023931953 + 0.5;
            Vec3 dir = new Vec3(Math.cos(angle), 0.8, Math.sin(angle)).normalize();
            batch.ribbon(vec, vec.add(dir.scale(size * 1.5)), dir.scale(size * 0.22), size * 0.34, size * 0.14, 5,
                    3, 1, scorch, 0.2F * alpha);
        }
    }

    private void coronaBeads(HyperionGlowBatch batch, Vec3 vec, double size, double time, double fall, float alpha) {
        // Reads the class-1 entries of TONGUES, TONGUE_SPAN and TONGUE_SPIN directly; the other
        // corona forms read their own fixed index the same way.
        int count = TONGUES[1];
        for (int tongue = 0; tongue < count; tongue++) {
            double angle = spin + tongue * (Math.PI * 2 / count) + time * TONGUE_SPIN[1];
            // tongue % 3 - 1 tilts each tongue up, level or down by 0.42 before normalising, and a
            // small oscillation is added.
            double lift = (tongue % 3 - 1) * 0.42 + 0.12 * Math.sin(time * 0.03 + tongue);
            // tongue * 7 % 5 cycles 0, 2, 4, 1, 3, adding 0 to 1.52 times size to the span. The
            // whole length grows from 55% to 125% as fall goes from 0 to 1.
            double length = size * (TONGUE_SPAN[1] + 1.9 * (tongue * 7 % 5) / 5.0) * (0.55 + 0.7 * fall);
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).normalize();
            Vec3 tip = vec.add(dir.scale(length * (0.9 + 0.1 * Math.sin(time * 0.09 + tongue * 1.7))));
            batch.ribbon(vec, tip, Vec3.ZERO, size * 0.13, size * 0.02, 6, 3, 0, core, 0.34F * alpha);
            batch.ribbon(vec, vec.add(dir.scale(length * 0.55)), Vec3.ZERO, size * 0.2, size * 0.04, 5, 3, 2, flare, 0.22F * alpha);
            batch.billboard(tip, size * 0.15, 4, tongue % 2, flare, 0.45F * alpha, angle + time * 0.01);
        }
    }

    /**
     * Uses the coronaBeads layout for class 2 without tip billboards: nine tongues, each with a
     * long core ribbon and a shorter flare ribbon.
     */
    private void coronaTongues(HyperionGlowBatch batch, Vec3 vec, double size, double time, double fall, float alpha) {
        int count = TONGUES[2];
        for (int tongue = 0; tongue < count; tongue++) {
            double angle = spin + tongue * (Math.PI * 2 / count) + time * TONGUE_SPIN[2];
            double lift = (tongue % 3 - 1) * 0.42 + 0.12 * Math.sin(time * 0.03 + tongue);
            double length = size * (TONGUE_SPAN[2] + 1.9 * (tongue * 7 % 5) / 5.0) * (0.55 + 0.7 * fall);
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).normalize();
            batch.ribbon(vec, vec.add(dir.scale(length * (0.9 + 0.1 * Math.sin(time * 0.09 + tongue * 1.7)))), Vec3.ZERO, size * 0.13, size * 0.02, 6,
                    3, 0, core, 0.34F * alpha);
            batch.ribbon(vec, vec.add(dir.scale(length * 0.55)), Vec3.ZERO, size * 0.2, size * 0.04, 5, 3, 2, flare, 0.22F * alpha);
        }
    }

    private void coronaSpikes(HyperionGlowBatch batch, Vec3 vec, double size, double time, double fall, float alpha) {
        // Spaces twelve spikes 30 degrees apart. Every third spike is a long core spike 4 times
        // size and the rest are 2.4 times in flare, all lengthening with fall.
        for (int spike = 0; spike < 12; spike++) {
            double angle = spin + spike * (Math.PI / 6.0) + time * TONGUE_SPIN[3];
            double lift = (spike % 3 - 1) * 0.5;
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).normalize();
            boolean long_ = spike % 3 == 0;
            batch.bar(vec, vec.add(dir.scale(size * (long_ ? 4.0 : 2.4) * (0.55 + 0.7 * fall))),
                    size * (long_ ? 0.05 : 0.028), 3, 0, long_ ? core : flare, 0.3F * alpha);
        }
    }

    private void coronaFilaments(HyperionGlowBatch batch, Vec3 vec, double size, double time, double fall, float alpha) {
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Builds each of twelve strands from three bars. The sideways wave grows with the square
        // of the distance along the strand, so roots stay put while tips whip.
        for (int strand = 0; strand < 12; strand++) {
            double angle = spin + strand * (Math.PI / 6.0) + time * TONGUE_SPIN[4];
            double lift = (strand % 3 - 1) * 0.34;
            Vec3 dir = new Vec3(Math.cos(angle), lift, Math.sin(angle)).normalize();
            Vec3 sideCross = dir.cross(up);
            // The cross product with up would vanish for a vertical direction, so the fallback
            // keeps the side vector finite.
            Vec3 side = sideCross.length() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : sideCross.normalize();
            double length = size * (2.0 + 0.5 * (strand * 7 % 5 / 5.0)) * (0.55 + 0.7 * fall);
            Vec3 prev = vec;
            for (int seg = 1; seg <= 3; seg++) {
                double frac = seg / 3.0;
                double wave = Math.sin(time * 0.11 - seg * 0.9 + strand * 0.7) * size * 0.24 * frac * frac;
                Vec3 next = vec.add(dir.scale(length * frac)).add(side.scale(wave));
                batch.bar(prev, next, size * 0.05 * (1.0 - 0.45 * frac), 3, 0, seg == 3 ? flare : core, 0.26F * alpha);
                prev = next;
            }
        }
        // Starts four forked strands 1.5 times size out, each splitting into two nucleus bars on
        // either side.
        for (int strand = 0; strand < 4; strand++) {
            double angle = spin + strand * (Math.PI / 2.0) + time * TONGUE_SPIN[4] * 1.3;
            Vec3 dir = new Vec3(Math.cos(angle), (strand % 3 - 1) * 0.3, Math.sin(angle)).normalize();
            Vec3 sideCross = dir.cross(up);
            Vec3 side = sideCross.length() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : sideCross.normalize();
            Vec3 root = vec.add(dir.scale(size * 1.5));
            for (int sign = -1; sign <= 1; sign += 2) {
                batch.bar(root, root.add(dir.scale(size * 0.75)).add(side.scale(sign * size * 0.5)), size * 0.032,
                        3, 0, nucleus, 0.24F * alpha);
            }
        }
    }

    /**
     * Runs every frame after impact with the time since landing. Air and sky elements always draw,
     * while the ground rings, jets, debris, burst, shockwave and nova require terrain under the
     * target.
     */
    private void detonation(HyperionGlowBatch batch, HyperionGlowBatch sky, double sinceImpact, Land land) {
        double size = radius;
        Vec3 ground = target;
        // flash sums a fast (34-tick) and a slow (260-tick) decay: 0.39 at impact and about 0.21
        // at 34 ticks.
        float flash = (float) (0.26 * Math.exp(-sinceImpact / 34.0) + 0.13 * Math.exp(-sinceImpact / 260.0));
        if (flash > 0.004F && land.has(ground.x, ground.z)) {
            double disc = size * (1.5 + 1.2 * (1.0 - Math.exp(-sinceImpact / 14.0)));
            batch.flat(ground.add(0.0, 0.45, 0.0), axis, disc, disc, 0, 1, scorch, flash);
            batch.flat(ground.add(0.0, 0.55, 0.0), axis, disc * 0.45, disc * 0.45, 0, 0, flare, flash * 0.85F);
            sky.billboard(ground.add(0.0, size * 0.9, 0.0), size * (3.2 + 1.8 * (1.0 - Math.exp(-sinceImpact / 26.0))), 0, 1, flare, flash * 0.42F, 0.0);
        }
        // The white flash, horizon streaks and fireball run only for the first 40 ticks, each with
        // its own short decay.
        if (sinceImpact < 40.0) {
            sky.billboard(ground.add(0.0, size * 0.3, 0.0), size * 3.6, 0, 0, WHITE, 2.1F * (float) Math.exp(-sinceImpact / 4.5), 0.0);
            sky.rect(ground.add(0.0, size * 0.3, 0.0), size * 34.0, size * 0.3, 10, 0, WHITE, 1.6F * (float) Math.exp(-sinceImpact / 6.5));
            sky.rect(ground.add(0.0, size * 0.3, 0.0), size * 44.0, size * 0.14, 10, 0, WHITE, 1.5F * (float) Math.exp(-sinceImpact / 2.2));
            double fireball = size * (0.4 + 1.1 * (1.0 - Math.exp(-sinceImpact / 6.0)));
            Vec3 ball = ground.add(0.0, fireball * 0.35, 0.0);
            sky.billboard(ball, fireball, 7, 0, flare, 0.9F * (float) Math.exp(-sinceImpact / 9.0), 0.0);
            sky.billboard(ball, fireball * 1.6, 0, 0, core, 0.8F * (float) Math.exp(-sinceImpact / 14.0), 0.0);
            sky.billboard(ball, fireball * 2.6, 0, 1, scorch, 0.5F * (float) Math.exp(-sinceImpact / 18.0), 0.0);
            sky.billboard(ground.add(0.0, size * 0.6, 0.0), fireball * 2.4, 0, 1, core, 0.4F * smooth(sinceImpact / 3.0) * (float) Math.exp(-sinceImpact / 16.0), 0.0);
        }
        if (sinceImpact < 250.0) {
            // Class 0 gets no plume columns.
            if (clazz != 0) {
                // plume rises from 1.3 to 7.1 times the radius with a 9-tick time constant.
                double plume = size * (1.3 + 5.8 * (1.0 - Math.exp(-sinceImpact / 9.0)));
                batch.column(
                        ground.add(0.0, -2.0, 0.0), plume, size * (0.26 + 0.34 * (1.0 - Math.exp(-sinceImpact / 20.0))), 3, 1,
                        scorch, 0.9F * (float) Math.exp(-sinceImpact / 78.0));
                batch.column(ground, plume * 0.8, size * 0.1, 3, 0, flare, 0.9F * (float) Math.exp(-sinceImpact / 23.0));
                batch.column(ground, plume * 0.6, size * 0.045, 3, 0, WHITE, 0.75F * (float) Math.exp(-sinceImpact / 14.0));
            }
            // puff fades in from tick 4 over 20 ticks and decays after tick 30.
            float puff = smooth((sinceImpact - 4.0) / 20.0) * (float) Math.exp(-Math.max(0.0, sinceImpact - 30.0) / 88.0);
            for (int chunk = 0; chunk < 5; chunk++) {
                double angle = spin * 3.0 + chunk * 1.2566;
                double reach = size * (0.25 + 0.55 * (1.0 - Math.exp(-sinceImpact / 40.0)));
                batch.billboard(
                        ground.add(Math.cos(angle) * reach, size * (0.45 + 0.12 * chunk) + sinceImpact * 0.12, Math.sin(angle) * reach),
                        size * (0.45 + 0.003 * sinceImpact), 0, 1, chunk % 2 == 0 ? scorch : flare, 0.12F * puff, 0.0);
            }
        }
        // The remaining effects need terrain at the target.
        if (!land.has(ground.x, ground.z)) {
            return;
        }
        // Ground effects run on a clock that starts just over 8 ticks after impact, and nothing
        // below runs before it.
        double since = sinceImpact - HyperionFrames.TICKS;
        if (since < 0.0) {
            return;
        }
        // burst, shockwave and supernova each return early once their own window has passed.
        burst(batch, sky, ground, since, size);
        shockwave(batch, ground, since, size);
        supernova(batch, sky, ground, since, size);
        double ringOuter = size * 1.8;
        if (since < 42.0) {
            // front expands from the radius to 1.8 times the radius by since 26 on a 0.6 power
            // curve, then keeps growing by 0.9 per tick. For example, since 13 gives 1 + 0.8 *
            // 0.5^0.6 ≈ 1.53 times the radius.
            double front =
                    size + (ringOuter - size) * Math.pow(Mth.clamp(since / 26.0, 0.0, 1.0), 0.6)
                            + Math.max(0.0, since - 26.0) * 0.9;
            // ringFade builds over 1.5 ticks and fades between since 6 and 42.
            float ringFade = (1.0F - smooth((since - 6.0) / 36.0)) * smooth(since / 1.5);
            for (int layer = 0; layer < 3; layer++) {
                batch.flat(
                        ground.add(0.0, 0.7 + layer * 3.0, 0.0), axis, front / 0.9, front / 0.9, 9, layer,
                        layer == 0 ? flare : scorch, ringFade * (layer == 0 ? 0.5F : layer == 1 ? 0.28F : 0.12F));
            }
            double dust = size * (0.3 + 0.8 * Math.sqrt(Mth.clamp(since / 6.0, 0.0, 1.0)));
            batch.flat(ground.add(0.0, 1.0, 0.0), axis, dust / 0.9, dust / 0.9, 9, 2, flare, 0.45F * (1.0F - smooth(since / 10.0)));
            float cloud = (1.0F - smooth((since - 14.0) / 40.0)) * smooth(since / 2.0);
            if (cloud > 0.003F) {
                for (int band = 0; band < 3; band++) {
                    double reach = size * (0.5 + 0.75 * ((band + 1) / 3.0)) + since * 1.1;
                    batch.flat(
                            ground.add(0.0, 0.5, 0.0), axis, reach, reach, 8, band % 2, scorch, 0.26F * cloud * (1.0F - 0.3F * band));
                }
                // Smoke puffs placed on the terrain surface along the expanding front.
                int count = clazz == 0 ? 44 : clazz == 3 ? 24 : 34;
                // lift grows with the front and sets both each puff's height above the surface
                // (35% of lift) and its size.
                double lift = 6.0 + front * 0.06 + size * 0.03;
                for (int puff = 0; puff < count; puff++) {
                    double angle = puff * Math.PI * 2.0 / count + spin * 0.4;
                    double px = ground.x + Math.cos(angle) * front;
                    double pz = ground.z + Math.sin(angle) * front;
                    // Puffs over missing terrain are skipped one by one, not the whole ring.
                    if (land.has(px, pz)) {
                        double surface = land.surface(px, pz);
                        batch.billboard(
                                new Vec3(px, (Double.isNaN(surface) ? ground.y : surface) + lift * 0.35, pz), lift * (0.7 + 0.5 * (puff * 7 % 5 / 5.0)),
                                0, 1, puff % 3 == 0 ? flare : scorch, 0.3F * cloud, angle);
                    }
                }
            }
            // Spray walls exist only for classes 0 to 2 and only within 40 ticks.
            if (since < 40.0 && clazz < 3) {
                int jets = SPRAY[clazz];
                for (int jet = 0; jet < jets; jet++) {
                    double angle = (double) jet / jets * Math.PI * 2.0 + spin;
                    Vec3 inner = ground.add(Math.cos(angle) * front * 0.55, 0.4, Math.sin(angle) * front * 0.55);
                    Vec3 outer = ground.add(Math.cos(angle) * front, 0.4, Math.sin(angle) * front);
                    // Each jet fades linearly over 40 ticks and flickers with a phase tied to its
                    // angle.
                    float jetAlpha = (1.0F - (float) (since / 40.0)) * (0.5F + 0.5F * (float) Math.sin(angle * 5.0 + since * 0.3));
                    batch.wall(
                            inner, outer, size * (SPRAY_TALL[clazz] + 2.0 * jetAlpha),
                            11, jet % 4, flare, 0.85F * jetAlpha);
                }
            }
            // debris is only reached while since is under 42, inside this branch.
            debris(batch, since);
        }
        // blast, the trailing rings and the scorch disc run for the whole post-impact window.
        blast(batch, ground, since, size);
        // Trailing shock rings, staggered in time.
        int rings = BLAST_RINGS[clazz];
        for (int ring = 0; ring < rings; ring++) {
            // The first ring starts at since 6, and later rings follow every 6 ticks when there
            // are more than two, otherwise every 8. Class 4's four rings start at 6, 12, 18 and
            // 24, and class 0's two at 6 and 14.
            float start = 6.0F + ring * (rings > 2 ? 6.0F : 8.0F);
            if (since < start) {
                continue;
            }
            float age = (float) (since - start);
            if (age > 40.0F) {
                continue;
            }
            // Each ring widens to 1.4 times the radius over 30 ticks and drifts outward at 0.3 per
            // tick after age 12; rings older than 40 are skipped.
            double wave = size * (0.45 + 0.95 * Math.pow(Mth.clamp(age / 30.0, 0.0, 1.0), 0.55)) + Math.max(0.0, age - 12.0) * 0.3;
            float waveAlpha = (1.0F - smooth((age - 24.0) / 16.0)) * smooth(age / 2.5);
            batch.flat(
                    ground.add(0.0, 0.4 + ring * 1.4, 0.0), axis, wave / 0.9, wave / 0.9, 9, Math.min(2, ring + 1), WHITE,
                    waveAlpha * (ring == 0 ? 0.5F : 0.3F));
        }
        // The lingering scorch disc fades in from since 4 over 18 ticks and out from since 200
        // over 380 ticks.
        float scorchAlpha = (float) (smooth((since - 4.0) / 18.0) * (1.0 - smooth((since - 200.0) / 380.0)));
        double scorchSize = size * 1.12 / 0.86;
        batch.flat(ground.add(0.0, 0.6, 0.0), axis, scorchSize, scorchSize, 1, 2, scorch, 0.5F * scorchAlpha);
    }

    /** Shape-specific blast effect after impact. */
    private void blast(HyperionGlowBatch batch, Vec3 impact, double since, double radius) {
        // Shapes 0, 1, 3 and 4 have their own branches; shape 2 and any other value take the final
        // branch.
        if (shape == 0) {
            if (since < 120.0) {
                // Shape 0 draws four widening smoke layers and eight flakes for 120 ticks.
                float fade = smooth(since / 4.0) * (1.0F - smooth((since - 55.0) / 65.0));
                for (int limb = 0; limb < 4; limb++) {
                    double size = radius * (0.7 + 0.8 * limb) + since * (1.4 + 0.5 * limb);
                    batch.flat(
                            impact.add(0.0, 0.6 + limb * 1.1, 0.0), axis, size, size, 8, limb % 2, scorch, 0.2F * fade * (1.0F - 0.15F * limb));
                }
                for (int flake = 0; flake < 8; flake++) {
                    double angle = spin + flake * 0.7853981633974483;
                    double reach = radius * (0.5 + 0.9 * (1.0 - Math.exp(-since / 30.0))) + since * 0.8;
                    batch.billboard(
                            impact.add(Math.cos(angle) * reach, 1.5 + 2.0 * (flake % 3), Math.sin(angle) * reach), radius * (0.18 + 0.004 * since),
                            4, flake % 2, flare, 0.2F * fade, angle);
                }
            }
            double cap = radius * (1.0 + 1.4 * (1.0 - Math.exp(-since / 12.0)));
            batch.billboard(
                    impact.add(0.0, radius * 0.3, 0.0), cap, 0, 1, scorch, 0.3F * (float) Math.exp(-since / 90.0), 0.0);
            // Shape 0 adds tendrils during the first 90 ticks.
            if (since < 90.0) {
                float fade = 1.0F - smooth((since - 50.0) / 40.0);
                for (int tendril = 0; tendril < 10; tendril++) {
                    double angle = spin + tendril * 0.6283185307179586;
                    double reach = radius * (0.25 + 0.3 * (tendril * 7 % 5 / 5.0));
                    double frac = since / 20.0;
                    double dx = Math.cos(angle) * reach * frac;
                    double dz = Math.sin(angle) * reach * frac;
                    // Ballistic arc: rises then falls under a constant pull.
                    double dy = radius * 0.5 + radius * 0.55 * frac - 9.0 * frac * frac;
                    // Tendrils that fall below 1 block are skipped. For example, radius 40 at
                    // since 20 (frac 1) gives dy = 20 + 22 - 9 = 33.
                    if (dy < 1.0) {
                        continue;
                    }
                    Vec3 p = impact.add(dx, dy, dz);
                    batch.billboard(p, radius * 0.1 * (1.0 - 0.4 * Math.min(1.0, frac / 3.0)), 4, tendril % 2, flare, 0.45F * fade, angle);
                    batch.ribbon(
                            p, p.subtract(Math.cos(angle) * reach * 0.12, 0.0, Math.sin(angle) * reach * 0.12), Vec3.ZERO, radius * 0.05, radius * 0.01, 4,
                            3, 0, scorch, 0.22F * fade);
                }
            }
        } else if (shape == 1) {
            // Uses the same growth as detonation's plume columns, so the icicles and wisps follow
            // the top of that plume.
            double column = radius * (1.3 + 5.8 * (1.0 - Math.exp(-since / 9.0)));
            // fade builds from tick 2 over 12 ticks and decays after tick 40.
            float fade = smooth((since - 2.0) / 12.0) * (float) Math.exp(-Math.max(0.0, since - 40.0) / 70.0);
            for (int icicle = 0; icicle < 7; icicle++) {
                double angle = spin * 2.0 + icicle * 0.8975979010256552;
                double reach = radius * (0.3 + 0.22 * (icicle % 3));
                batch.billboard(
                        impact.add(Math.cos(angle) * reach, column * 0.86 + 7.0 * Math.sin(icicle * 1.7), Math.sin(angle) * reach),
                        radius * (0.65 + 0.5 * (1.0 - Math.exp(-since / 20.0))), 0, 1, scorch, 0.17F * fade, angle);
            }
            for (int shard = 0; shard < 4; shard++) {
                double angle = spin + shard * (Math.PI / 2);
                batch.ribbon(
                        impact.add(Math.cos(angle) * radius * 0.26, column * 0.7, Math.sin(angle) * radius * 0.26),
                        impact.add(Math.cos(angle) * radius * 0.58, column * 0.22, Math.sin(angle) * radius * 0.58), Vec3.ZERO, radius * 0.16,
                        radius * 0.05, 5, 8, 0, scorch, 0.15F * fade);
            }
            for (int wisp = 0; wisp < 9; wisp++) {
                double angle = spin * 3.0 + wisp * 0.6981317007977318;
                double reach = radius * (0.65 + 0.25 * (wisp % 3));
                batch.billboard(
                        impact.add(Math.cos(angle) * reach, column * 1.02 + 5.0 * Math.sin(wisp * 2.1), Math.sin(angle) * reach),
                        radius * (0.42 + 0.3 * (1.0 - Math.exp(-since / 26.0))), 0, 1, core, 0.1F * fade, angle);
            }
        } else if (shape == 3) {
            // Shape 3 draws 24 radiating bars and two white shells for 34 ticks; the second shell
            // starts 3 ticks later.
            if (since < 34.0) {
                float fade = 1.0F - smooth((since - 12.0) / 22.0);
                Vec3 lifted = impact.add(0.0, 1.2, 0.0);
                for (int spoke = 0; spoke < 24; spoke++) {
                    double angle = spin + spoke * (Math.PI / 12);
                    Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                    double inner = radius * (0.35 + 1.6 * Math.sqrt(Mth.clamp(since / 20.0, 0.0, 1.0)));
                    double outer = inner + radius * (1.1 + 0.6 * (spoke % 3) / 2.0);
                    batch.bar(
                            lifted.add(dir.scale(inner)), lifted.add(dir.scale(outer)), radius * 0.035, 3, 0,
                            (spoke & 1) == 0 ? WHITE : core, 0.55F * fade);
                }
                for (int shell = 0; shell < 2; shell++) {
                    double size = radius * (1.1 + 1.3 * Math.sqrt(Mth.clamp((since - shell * 3.0) / 12.0, 0.0, 1.0)));
                    batch.flat(
                            impact.add(0.0, 0.5 + shell * 2.0, 0.0), axis, size / 0.9, size / 0.9, 9, shell, WHITE,
                            (shell == 0 ? 0.6F : 0.3F) * fade);
                }
            }
        } else if (shape == 4) {
            // Shape 4 draws eight forked limbs for 30 ticks, each as three bars: base to mid, mid
            // to tip, and a side branch.
            if (since < 30.0) {
                float fade = 1.0F - smooth((since - 8.0) / 22.0);
                for (int limb = 0; limb < 8; limb++) {
                    double angle = spin + limb * (Math.PI / 4);
                    Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                    Vec3 side = new Vec3(-dir.z, 0.0, dir.x);
                    double reach = radius * (0.8 + 1.5 * Math.sqrt(Mth.clamp(since / 14.0, 0.0, 1.0)));
                    Vec3 base = impact.add(0.0, 1.0, 0.0);
                    Vec3 mid = base.add(dir.scale(reach * 0.5)).add(side.scale(radius * 0.1)).add(0.0, radius * 0.18, 0.0);
                    Vec3 tip = base.add(dir.scale(reach)).add(side.scale(-radius * 0.07)).add(0.0, radius * 0.3, 0.0);
                    batch.bar(base, mid, radius * 0.045, 3, 0, core, 0.85F * fade);
                    batch.bar(mid, tip, radius * 0.032, 3, 0, WHITE, 0.7F * fade);
                    batch.bar(mid, mid.add(dir.scale(reach * 0.35)).add(side.scale(radius * 0.22)).add(0.0, radius * 0.42, 0.0), radius * 0.024,
                            3, 0, flare, 0.5F * fade);
                }
            }
        } else {
            // The default branch draws a long fading glow, plus ten wisps circling for 34 ticks.
            batch.billboard(
                    impact.add(0.0, radius * 0.5, 0.0), radius * (1.8 + 0.8 * (1.0 - Math.exp(-since / 16.0))), 0, 1, flare,
                    0.12F * (float) Math.exp(-since / 60.0), 0.0);
            if (since < 34.0) {
                float fade = 1.0F - smooth((since - 10.0) / 24.0);
                double reach = radius * (0.9 + 0.9 * Math.sqrt(Mth.clamp(since / 18.0, 0.0, 1.0)));
                for (int wisp = 0; wisp < 10; wisp++) {
                    double angle = spin + wisp * 0.6283185307179586 + since * 0.01;
                    batch.billboard(
                            impact.add(Math.cos(angle) * reach, radius * 0.18, Math.sin(angle) * reach), radius * 0.09, 4, wisp % 2,
                            flare, 0.4F * fade, angle);
                }
            }
        }
    }

    /**
     * Draws radial rays for 26 ticks (10 for class 0, 20 for class 4, 14 otherwise) and a wide
     * horizontal sky streak that shrinks as fade drops.
     */
    private void burst(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 ground, double since, double radius) {
        if (since > 26.0) {
            return;
        }
        float fade = 1.0F - smooth(since / 12.0);
        int count = clazz == 0 ? 10 : clazz == 4 ? 20 : 14;
        for (int ray = 0; ray < count; ray++) {
            double angle = spin + ray * (Math.PI * 2 / count) + since * 0.004;
            Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            Vec3 base = ground.add(0.0, radius * 0.35, 0.0);
            // Ray starts move out from 0.25 to 1.15 times the radius over 10 ticks on a
            // square-root curve, and ray * 7 % 5 varies each ray's length.
            double inner = radius * (0.25 + 0.9 * Math.sqrt(Mth.clamp(since / 10.0, 0.0, 1.0)));
            double outer = inner + radius * (0.9 + 0.5 * (ray * 7 % 5 / 5.0));
            // Every third ray is white.
            batch.bar(base.add(dir.scale(inner)), base.add(dir.scale(outer)), radius * 0.05, 3, 0, ray % 3 == 0 ? WHITE : flare, 0.6F * fade);
        }
        sky.rect(ground.add(0.0, radius * 0.4, 0.0), radius * (18.0 + 26.0 * fade), radius * 0.05, 10, 0, WHITE, 1.25F * fade);
    }

    /**
     * Draws four layers with their own windows: a flash under 30 ticks, rays until NOVA_RAYLIFE, a
     * clumped shell, curved strands until NOVA_LIFE, and ground echo rings. The whole method stops
     * at 520, the longest NOVA_LIFE.
     */
    private void supernova(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 impact, double since, double radius) {
        if (since > 520.0) {
            return;
        }
        Vec3 center = impact.add(0.0, radius * 0.45, 0.0);
        double peak = NOVA_PEAK[clazz];
        double flashLen = NOVA_FLASH[clazz];
        double tilt = spin * 0.7;
        // jetAxis leans the polar direction away from vertical at a spin-dependent azimuth. nebula
        // builds its up vector the same way, so the remnant and the nova share an axis.
        Vec3 jetAxis = new Vec3(Math.cos(tilt) * 0.34, 1.0, Math.sin(tilt) * 0.34).normalize();
        Vec3 toCamera = batch.camera().subtract(center);
        double length = toCamera.length();
        // Direction towards the camera; elements facing it are drawn brighter.
        Vec3 view = length < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : toCamera.scale(1.0 / length);

        if (since < 30.0) {
            // flashFade drops by a factor of e every NOVA_FLASH ticks, which is shorter for higher
            // classes.
            float flashFade = (float) Math.exp(-since / flashLen);
            sky.billboard(center, radius * (1.5 + 1.3 * flashFade), 7, 0, WHITE,
                    (float) (3.3 * peak) * flashFade, 0.0);
            sky.rect(center, radius * 0.15, radius * (5.0 + 28.0 * flashFade), 10, 0, WHITE,
                    (float) (1.15 * peak) * flashFade);
            sky.rect(center, radius * (7.0 + 22.0 * flashFade), radius * 0.09, 10, 1, nucleus,
                    (float) (0.75 * peak) * flashFade);
        }

        double rayLife = NOVA_RAYLIFE[clazz];
        if (since < rayLife) {
            float rayFade = 1.0F - smooth(since / (rayLife * 0.62));
            int rays = NOVA_RAYS[clazz];
            // Rays lengthen from 30% to full reach over 8 ticks.
            double reachGrow = 0.3 + 0.7 * Math.sqrt(Mth.clamp(since / 8.0, 0.0, 1.0));
            for (int bolt = 0; bolt < rays; bolt++) {
                // This local shares the method's name; Java still resolves the hash(...) calls to
                // the method.
                double hash = hash(bolt, 17);
                // Golden-angle spiral over the sphere, jittered by hash.
                double acos = Math.acos(1.0 - 2.0 * ((bolt + 0.35 + 0.3 * hash(bolt, 5)) / rays));
                double az = bolt * 2.399963229728653 + spin;
                double sin = Math.sin(acos);
                // y is squeezed to 0.88 and shifted up by 0.12, tilting the rays upward before
                // normalising.
                Vec3 rdir = new Vec3(sin * Math.cos(az), Math.cos(acos) * 0.88 + 0.12, sin * Math.sin(az)).normalize();
                // Rays facing the camera get up to 0.5 * peak extra alpha.
                double facing = Math.max(0.0, rdir.dot(view));
                double reach = radius * NOVA_REACH[clazz] * (0.62 + 0.72 * hash) * reachGrow;
                int rayColor = bolt % 5 == 0 ? WHITE : bolt % 3 == 0 ? core : flare;
                float rayAlpha = (float) ((0.42 + 0.5 * facing) * peak) * rayFade;
                sky.bar(
                        center.add(rdir.scale(radius * 0.22)), center.add(rdir.scale(reach)),
                        radius * (0.012 + 0.015 * hash), 3, 0, rayColor, rayAlpha);
                if (bolt % 3 == 0) {
                    sky.bar(
                            center.add(rdir.scale(radius * 0.16)), center.add(rdir.scale(reach * 0.28)), radius * 0.055, 3, 1,
                            flare, rayAlpha * 0.34F);
                }
            }

            // Classes 3 and 4 add twin jets along jetAxis in both directions, reaching 1.3 times
            // the ray reach for class 4 and 0.92 times for class 3.
            if (clazz >= 3) {
                double lobeReach = radius * NOVA_REACH[clazz] * (clazz == 4 ? 1.3 : 0.92) * reachGrow;
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 axisDir = jetAxis.scale(side);
                    Vec3 tip = center.add(axisDir.scale(lobeReach));
                    sky.bar(
                            center.add(axisDir.scale(radius * 0.2)), tip, radius * 0.038, 3, 0, WHITE, (float) (0.9 * peak) * rayFade);
                    sky.bar(
                            center.add(axisDir.scale(radius * 0.3)), center.add(axisDir.scale(lobeReach * 0.82)), radius * 0.115, 3,
                            1, nucleus, (float) (0.3 * peak) * rayFade);
                    sky.billboard(tip, radius * 0.15, 2, 0, WHITE, 1.15F * rayFade, 0.0);
                    sky.billboard(tip, radius * 0.45, 0, 1, core, (float) (0.3 * peak) * rayFade, 0.0);
                }
            }
        }

        // The shell lasts 60 + 3.2 * NOVA_OPEN ticks (156 for class 2) and opens with NOVA_OPEN as
        // its time constant.
        double shellLife = 60.0 + NOVA_OPEN[clazz] * 3.2;
        if (since < shellLife) {
            double open = 1.0 - Math.exp(-since / NOVA_OPEN[clazz]);
            // The shell fades in over 2 ticks and starts fading out at 40% of its life.
            float shellFade = smooth(since / 2.0) * (1.0F - smooth((since - shellLife * 0.4) / (shellLife * 0.6)));
            if (shellFade > 0.003F) {
                int clumps = NOVA_CLUMPS[clazz];
                double shell = radius * (0.52 + NOVA_SHELL[clazz] * open);
                for (int clump = 0; clump < clumps; clump++) {
                    // Spaces clump latitudes equally by area, jittered by up to 0.275 index steps
                    // per clump.
                    double acos = Math.acos(1.0 - 2.0 * ((clump + 0.5 + 0.55 * (hash(clump, 3) - 0.5)) / clumps));
                    double az = clump * 2.399963229728653 + spin * 0.7;
                    double sin = Math.sin(acos);
                    Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az));
                    // Adding the component along jetAxis, scaled by NOVA_LOBE, stretches the shell
                    // toward the poles. Class 0 is nearly round (0.1) and class 4 strongly lobed
                    // (0.62).
                    Vec3 lobed = cdir.add(jetAxis.scale(cdir.dot(jetAxis) * NOVA_LOBE[clazz])).normalize();
                    double facing = Math.max(0.0, lobed.dot(view));
                    double grain = radius * NOVA_GRAIN[clazz] * (0.62 + 0.8 * hash(clump, 19));
                    int color = clump % 4 == 0 ? core : clump % 3 == 0 ? nucleus : flare;
                    batch.billboard(center.add(lobed.scale(shell * (0.86 + 0.28 * hash(clump, 23)))), grain * (0.85 + 0.35 * facing),
                            0, clump % 2, color, (float) ((0.085 + 0.075 * facing) * peak * shellFade), az * 1.3);
                }
                if (clazz >= 2) {
                    // Classes 2 and up add an inner shell of at least 6 clumps, 10 for class 2.
                    int inner = Math.max(6, clumps / 3);
                    for (int clump = 0; clump < inner; clump++) {
                        double acos = Math.acos(1.0 - 2.0 * ((clump + 0.5) / inner));
                        double az = clump * 2.399963229728653 + spin * 1.1;
                        double sin = Math.sin(acos);
                        Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az));
                        Vec3 lobed = cdir.add(jetAxis.scale(cdir.dot(jetAxis) * NOVA_LOBE[clazz])).normalize();
                        double facing = Math.max(0.0, lobed.dot(view));
                        batch.billboard(center.add(lobed.scale(shell * 0.62)), radius * NOVA_GRAIN[clazz] * 0.55, 0, 0, nucleus,
                                (float) (0.055 * peak * shellFade * (0.7 + 0.5 * facing)), az);
                    }
                }
                // Class 4 adds six knots near each pole.
                if (clazz == 4) {
                    for (int side = -1; side <= 1; side += 2) {
                        for (int knot = 0; knot < 6; knot++) {
                            double az = knot * 2.399963229728653 + spin;
                            batch.billboard(center.add(jetAxis.scale(side * 0.94)
                                    .add(new Vec3(Math.cos(az), 0.0, Math.sin(az)).scale(0.34)).normalize()
                                    .scale(shell * 1.02)), radius * NOVA_GRAIN[clazz] * 0.8, 0, knot % 2, core,
                                    (float) (0.1 * peak * shellFade), az);
                        }
                    }
                }
            }
        }

        // Strands fade out from 42% of NOVA_LIFE to its end, for example from 189 to 450 ticks for
        // class 2.
        float strandFade = 1.0F - smooth((since - NOVA_LIFE[clazz] * 0.42) / (NOVA_LIFE[clazz] * 0.58));
        if (strandFade > 0.003F) {
            int strands = NOVA_STRANDS[clazz];
            double reach = radius * (0.82 + 0.85 * (1.0 - Math.exp(-since / (NOVA_OPEN[clazz] * 1.7))));
            for (int strand = 0; strand < strands; strand++) {
                // The jitter can carry the last strands past the pole; capping at 1 keeps acos defined.
                double acos = Math.acos(1.0 - 2.0 * Math.min(1.0, (strand + 0.5 + 0.8 * hash(strand, 31)) / strands));
                double az = strand * 2.399963229728653 + spin * 1.3;
                double sin = Math.sin(acos);
                Vec3 sdir = new Vec3(sin * Math.cos(az), Math.cos(acos) * 0.72 + 0.12, sin * Math.sin(az)).normalize();
                Vec3 lobed = sdir.add(jetAxis.scale(sdir.dot(jetAxis) * NOVA_LOBE[clazz] * 0.8)).normalize();
                // bend lies perpendicular to the strand in the horizontal plane, tilted upward,
                // and bows the first ribbon; the second segment bends back the other way.
                Vec3 bend = new Vec3(-lobed.z, 0.3, lobed.x).normalize().scale(radius * (0.26 + 0.2 * hash(strand, 37)));
                Vec3 root = center.add(lobed.scale(radius * 0.5));
                Vec3 knee = center.add(lobed.scale(reach * 0.7)).add(bend.scale(0.55));
                Vec3 tip = center.add(lobed.scale(reach));
                int color = strand % 4 == 0 ? nucleus : strand % 3 == 0 ? core : flare;
                float strandAlpha = (float) ((0.055 + 0.085 * hash(strand, 41)) * peak) * strandFade;
                batch.ribbon(root, knee, bend, radius * 0.042, radius * 0.01, 5, 3, 0, color, strandAlpha);
                batch.ribbon(knee, tip, bend.scale(-0.9), radius * 0.01, radius * 0.0025, 4, 3, 0, color, strandAlpha * 0.72F);
            }
        }

        // Echoes start 58 ticks apart and each lasts 470 ticks. For example, echo 0 at age 440 has
        // a radius of 1.9 + 2.2 = 4.1 times the strike radius.
        int echoes = NOVA_ECHOES[clazz];
        for (int echo = 0; echo < echoes; echo++) {
            double echoAge = since - echo * 58.0;
            if (echoAge < 0.0 || echoAge > 470.0) {
                continue;
            }
            float echoAlpha = (float) ((0.115 - 0.022 * echo) * smooth(echoAge / 9.0) * (1.0 - smooth((echoAge - 120.0) / 330.0)));
            if (echoAlpha <= 0.004F) {
                continue;
            }
            double echoR = radius * (1.9 + 0.55 * echo + (2.2 + 0.45 * echo) * Math.pow(Mth.clamp(echoAge / 440.0, 0.0, 1.0), 0.72));
            // Keeps the thickness at 2 blocks or more.
            double thick = Math.max(2.0, radius * (0.1 - 0.012 * echo));
            // The segment count grows with class, from 22 to 38.
            int segments = 22 + 4 * clazz;
            for (int seg = 0; seg < segments; seg++) {
                double a1 = spin + (double) seg / segments * 6.283185307179586;
                double a2 = spin + (double) (seg + 1) / segments * 6.283185307179586;
                batch.wall(
                        impact.add(Math.cos(a1) * echoR, 0.6 + echo * 0.8, Math.sin(a1) * echoR),
                        impact.add(Math.cos(a2) * echoR, 0.6 + echo * 0.8, Math.sin(a2) * echoR), thick, 11, seg % 4,
                        seg % 2 == 0 ? core : flare, echoAlpha);
            }
        }
    }

    /**
     * Draws bright flat rings and a wall of 40 segments, for the first 30 ticks only.
     */
    private void shockwave(HyperionGlowBatch batch, Vec3 impact, double since, double radius) {
        double limit = 18.0;
        if (since > limit + 12) {
            return;
        }
        // spread passes 1 at since 18 and is not clamped, so the front keeps growing: 3 times the
        // radius at since 18, about 4.5 at since 30.
        double spread = Math.pow(Math.max(0.0, since) / limit, 0.8);
        float fade = (1.0F - smooth((since - 6.0) / 22.0)) * smooth(since / 1.6);
        if (fade <= 0.003F) {
            return;
        }
        double front = radius * (0.04 + 2.96 * spread);
        batch.flat(impact.add(0.0, 0.9, 0.0), axis, front / 0.9, front / 0.9, 9, 0, WHITE, 1.0F * fade);
        batch.flat(impact.add(0.0, 1.6, 0.0), axis, front * 0.975 / 0.9, front * 0.975 / 0.9, 9, 1, WHITE, 0.42F * fade);
        batch.flat(impact.add(0.0, 2.4, 0.0), axis, front * 0.945 / 0.9, front * 0.945 / 0.9, 9, 2, core, 0.2F * fade);
        int count = 40;
        // Wall thickness starts near min(0.38 * radius, 120) + 1.6 and thins to 1.6 as spread reaches
        // 1, multiplied by a 3-tick fade-in.
        double thick = (Math.min(radius * 0.38, 120.0) * Math.pow(1.0 - Math.min(1.0, spread), 1.6) + 1.6) * smooth(since / 3.0);
        for (int seg = 0; seg < count; seg++) {
            double a1 = spin + (double) seg / count * 6.283185307179586;
            double a2 = spin + (double) (seg + 1) / count * 6.283185307179586;
            batch.wall(
                    impact.add(Math.cos(a1) * front, 0.5, Math.sin(a1) * front), impact.add(Math.cos(a2) * front, 0.5, Math.sin(a2) * front), thick,
                    11, seg % 4, seg % 3 == 0 ? WHITE : flare, 0.3F * fade);
        }
    }

    /** Ejected chunks, shards and rocks on ballistic arcs, followed by a cloud of grit. */
    private void debris(HyperionGlowBatch batch, double since) {
        // Positions follow dy = peakH * p - 26p² + 1 with p = since / 20, and particles below 0.4
        // are skipped, so they vanish when they land. For example, peakH 26 peaks at p 0.5 (since
        // 10) at height 7.5 and drops below 0.4 just after p 1.
        if (since > 76.0) {
            return;
        }
        double progress = since / 20.0;
        int count = DEBRIS[clazz];
        for (int chunk = 0; chunk < count; chunk++) {
            int kind = chunk % 3; // 0 chunk, 1 shard, 2 rock
            double angle = spin + chunk * 2.399963229728653;
            // rnd1 and rnd2 are fixed per chunk by modular arithmetic, giving 0.00 to 0.99 in
            // steps of 0.01.
            double rnd1 = chunk * 31 % 100 / 100.0;
            double rnd2 = chunk * 17 % 100 / 100.0;
            double reach =
                    kind == 1
                            ? radius * (0.22 + 0.3 * rnd1)
                            : kind == 2 ? radius * (0.75 + 0.55 * rnd1) : radius * (0.28 + 0.46 * rnd1);
            // Caps launch heights at 130 whatever the radius.
            double peakH =
                    Math.min(
                            kind == 1
                                    ? radius * (0.62 + 0.45 * rnd2)
                                    : kind == 2
                                    ? radius * (0.3 + 0.35 * rnd2)
                                    : radius * (0.5 + 0.52 * rnd2),
                            130.0);
            double dx = Math.cos(angle) * reach * progress;
            double dz = Math.sin(angle) * reach * progress;
            double dy = peakH * progress - 26.0 * progress * progress + 1.0;
            if (dy < 0.4) {
                continue;
            }
            Vec3 pos = target.add(dx, dy, dz);
            // vel is the derivative of the position with respect to progress (horizontal reach,
            // vertical peakH - 52p), so heading follows the current flight direction.
            Vec3 vel = new Vec3(Math.cos(angle) * reach, peakH - 52.0 * progress, Math.sin(angle) * reach);
            double length = vel.length();
            Vec3 heading = length < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : vel.scale(1.0 / length);
            float fade = 1.0F - smooth((since - 58.0) / 18.0);
            float roll = (float) (angle * 3.0 + progress * (5.0 + 4.0 * rnd1));
            if (kind == 0) {
                double size = Math.max(0.9, radius * (0.03 + 0.026 * rnd2));
                // Two ghost copies trail each chunk, 0.09 and 0.18 progress behind, drawn from the
                // farther one inward.
                for (int trail = 2; trail >= 1; trail--) {
                    double lag = Math.max(0.0, progress - 0.09 * trail);
                    double lagY = peakH * lag - 26.0 * lag * lag + 1.0;
                    if (lagY < 0.4) {
                        continue;
                    }
                    batch.billboard(
                            target.add(Math.cos(angle) * reach * lag, lagY, Math.sin(angle) * reach * lag), size * (0.42 + 0.16 * (2 - trail)),
                            5, chunk % 2, scorch, 0.3F * fade * (0.7F - 0.2F * trail), roll);
                }
                batch.billboard(pos, size, 5, chunk % 2, chunk % 4 == 0 ? flare : scorch, 0.85F * fade, roll);
            } else if (kind == 1) {
                double size = Math.max(0.8, radius * (0.018 + 0.016 * rnd2));
                batch.ribbon(
                        pos, pos.subtract(heading.scale(size * 5.0)), Vec3.ZERO, size * 0.55, size * 0.06, 5, 3, 0,
                        flare, 0.55F * fade);
                batch.billboard(pos, size * 2.1, 0, 0, flare, 0.26F * fade, 0.0);
                batch.billboard(pos, size, 5, chunk % 2, core, 1.0F * fade, roll);
                batch.billboard(pos, size * 0.5, 0, 0, nucleus, 0.8F * fade, 0.0);
            } else {
                double size = Math.max(1.2, radius * (0.032 + 0.03 * rnd1));
                batch.bar(pos.subtract(heading.scale(size)), pos, size * 0.16, 3, 0, flare, 0.55F * fade);
                batch.billboard(pos, size * 0.22, 0, 0, WHITE, 0.9F * fade, 0.0);
            }
        }

        // Grit fades between since 18 and 48 and uses the same parabola, with heights capped at
        // 90.
        float grit = 1.0F - smooth((since - 18.0) / 30.0);
        if (grit > 0.003F) {
            int specks = GRIT[clazz];
            for (int speck = 0; speck < specks; speck++) {
                double angle = spin + 1.7 + speck * 2.399963229728653;
                double rnd = speck * 53 % 100 / 100.0;
                double reach = radius * (0.55 + 0.95 * rnd);
                double peakH = Math.min(radius * (0.22 + 0.4 * rnd), 90.0);
                double dx = Math.cos(angle) * reach * progress;
                double dz = Math.sin(angle) * reach * progress;
                double dy = peakH * progress - 26.0 * progress * progress + 1.0;
                if (dy < 0.4) {
                    continue;
                }
                double size = Math.max(0.35, radius * (0.008 + 0.01 * rnd));
                boolean hot = (speck & 1) == 1;
                batch.billboard(
                        target.add(dx, dy, dz), hot ? size * 0.8 : size, hot ? 4 : 5, speck % 2,
                        hot ? flare : scorch, (hot ? 0.65F : 0.45F) * grit, angle + progress * 9.0);
            }
        }
    }

    /**
     * time here counts ticks since impact. Non-collapsing strikes get the glowing crater, residue
     * and buried heart; collapsing strikes get the collapsing core and black hole instead. Both
     * get the nebula.
     */
    private void aftermath(HyperionGlowBatch batch, HyperionGlowBatch sky, double time, Land land) {
        double size = radius;
        Vec3 ground = target;
        if (!collapse) {
            // Class 0's crater is larger and lasts longest; classes 3 and 4 are smaller.
            double scale = clazz == 0 ? 1.12 : clazz == 3 ? 0.88 : clazz == 4 ? 0.78 : 1.0;
            double span = clazz == 0 ? 340.0 : clazz == 3 ? 150.0 : 260.0;
            double disc = size * 1.6 / 0.86 * scale;
            float fade = 1.0F - smooth((time - 240.0) / span);
            // ember starts at 1.07, decays fast and then slowly, and is cut off by fade from tick
            // 240 on.
            float ember = (float) (0.85 * Math.exp(-time / 31.0) + 0.22 * Math.exp(-time / 430.0)) * fade;
            batch.flat(ground.add(0.0, 0.6, 0.0), axis, disc, disc, 7, 0, scorch, ember);
            batch.flat(ground.add(0.0, 0.9, 0.0), axis, disc * 0.45, disc * 0.45, 1, 1, flare, ember * 0.6F);
            // glow fades in over 16 ticks after tick 2 and out between ticks 400 and 570; residue
            // is drawn only while glow is positive.
            float glow = smooth((time - 2.0) / 16.0) * (1.0F - smooth((time - 400.0) / 170.0));
            if (glow > 0.0F) {
                float flicker = 0.5F + 0.5F * (float) Math.sin(time * 0.21);
                Vec3 vec = ground.add(0.0, Math.max(2.0, size * 0.3), 0.0);
                sky.billboard(vec, size * 1.1, 0, 1, scorch, (0.3F + 0.12F * flicker) * glow, 0.0);
                sky.billboard(vec, size * 2.2, 0, 1, flare, 0.16F * glow, 0.0);
                batch.billboard(vec, size * 0.4, 2, 0, flare, (0.2F + 0.2F * flicker) * glow, spin + time * 0.01);
                residue(batch, ground, time, size, glow, flicker);
            }
            heart(batch, sky, time);
        }
        // Starts the nebula clock at the same just-over-8-tick offset detonation uses for its
        // ground effects.
        nebula(batch, sky, ground, time - HyperionFrames.TICKS, size);
        if (collapse) {
            novaCoreCollapse(batch, sky, ground, time, size);
            blackhole(batch, sky, ground, time, size);
        }
    }

    /** Remnant nebula left after the detonation. */
    private void nebula(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 center, double age, double size) {
        // Returns at or before age 0, so nothing appears until the offset clock starts.
        if (age <= 0.0) {
            return;
        }
        double life = NEBULA_LIFE[shape];
        double extra = collapse ? 160.0 : 0.0;
        // fade rises from age 24 over NEBULA_RISE and falls over 150 ticks once age passes
        // NEBULA_LIFE, which collapse extends by 160. For example, shape 2 without collapse is
        // fully in at age 98 and gone at 710.
        float fade = smooth((age - 24.0) / NEBULA_RISE[shape]) * (1.0F - smooth((age - (life + extra)) / 150.0));
        if (fade <= 0.003F) {
            return;
        }
        // strength can exceed 1, up to 1.55, so remnant elements are brighter than fade alone
        // would make them.
        float strength = Math.min(1.55F, fade * (collapse ? 1.45F : 1.22F));
        // grow approaches 1 with a time constant of twice NEBULA_RISE.
        double grow = 1.0 - Math.exp(-age / (NEBULA_RISE[shape] * 2.0));
        double tilt = spin * 0.7;
        // Uses the same tilt as supernova's jetAxis.
        Vec3 up = new Vec3(Math.cos(tilt) * 0.34, 1.0, Math.sin(tilt) * 0.34).normalize();
        Vec3 hub = center.add(0.0, size * 0.35, 0.0);
        Vec3 toCamera = batch.camera().subtract(hub);
        double length = toCamera.length();
        Vec3 view = length < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : toCamera.scale(1.0 / length);
        if (shape == 0) {
            remnantDusty(batch, hub, up, view, age, size, grow, strength);
        } else if (shape == 1) {
            remnantRing(batch, sky, hub, up, view, age, size, grow, strength);
        } else if (shape == 2) {
            remnantBipolar(batch, sky, hub, up, view, age, size, grow, strength);
        } else if (shape == 3) {
            remnantVeil(batch, hub, up, view, age, size, grow, strength);
        } else {
            remnantJet(batch, sky, hub, up, view, age, size, grow, strength);
        }
        // Draws haze, hub glows and stars over every shape.
        remnantHaze(batch, hub, up, view, age, size, grow, strength);
        float breathe = 0.55F + 0.45F * (float) Math.sin(age * 0.055 + spin);
        sky.billboard(hub, size * 0.55, 0, 1, NEBULA_HOT[clazz], 0.2F * fade * breathe, 0.0);
        sky.billboard(hub, size * 0.24, 0, 0, nucleus, 0.36F * fade, 0.0);
        batch.billboard(hub, size * 0.1, 2, 0, WHITE, 0.5F * fade * breathe, spin + age * 0.01);
        nebulaStars(batch, sky, hub, up, view, age, size, grow, fade);
    }

    /** Scattered stars inside the nebula, each drawn in one of several forms chosen by hash. */
    private void nebulaStars(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        // Collapse adds 36 stars and 18% more light.
        int count = NEBULA_STARS[shape] + (collapse ? 36 : 0);
        double light = NEBULA_STARLIGHT[shape] * (collapse ? 1.18 : 1.0);
        double cross = NEBULA_CROSS[shape];
        int arms = NEBULA_ARMS[shape];
        double spreadK = NEBULA_SPREAD[shape];
        // squash stretches star positions along up before renormalising. For example,
        // NEBULA_SQUASH 0.6 gives (1/0.6 - 1) * 0.55 ≈ 0.367.
        double squash = (1.0 / NEBULA_SQUASH[shape] - 1.0) * 0.55;
        // Cumulative thresholds for the star forms.
        double rest = 0.74 - cross;
        // After 0.26 for single dots and cross for spiked stars, the remaining rest is split 45%,
        // 25%, 20% and 10% across four more forms. For shape 2 (cross 0.33) the edges are 0.59,
        // 0.7745, 0.877 and 0.959, and the bands always end at 1.
        double edgeC = 0.26 + cross + rest * 0.45;
        double edgeD = edgeC + rest * 0.25;
        double edgeE = edgeD + rest * 0.2;
        for (int star = 0; star < count; star++) {
            // acos(1 - 2u) spreads latitudes so the stars cover the sphere evenly by area.
            double acos = Math.acos(1.0 - 2.0 * hash(star, 101 + shape * 11));
            double az = star * 2.399963229728653 + spin * 2.0;
            double sin = Math.sin(acos);
            Vec3 sdir = new Vec3(sin * Math.cos(az), Math.cos(acos) * 0.92, sin * Math.sin(az)).normalize();
            Vec3 spos = sdir.add(up.scale(sdir.dot(up) * squash)).normalize();
            Vec3 at = hub.add(spos.scale(size * NEBULA_SIZE[shape] * (0.3 + spreadK * hash(star, 103 + shape * 5)) * (0.55 + 0.62 * grow)));
            double facing = 0.48 + 0.52 * Math.max(0.0, spos.dot(view));
            // This local also shadows the method name for variables only; the hash(...) calls
            // below still reach the method.
            double hash = hash(star, 107);
            double bright = light * (0.28 + 0.98 * hash) * facing;
            double form = hash(star, 109);
            double roll = hash(star, 113) * Math.PI;
            // Classes 3 and 4 make about half the stars white on the rim colour; lower classes
            // make about a quarter white on the hot colour.
            int color = clazz >= 3 ? hash > 0.5 ? WHITE : NEBULA_RIM[clazz] : hash > 0.74 ? WHITE : NEBULA_HOT[clazz];
            if (form < 0.26) {
                batch.billboard(at, size * (0.01 + 0.013 * hash), 0, star % 2, color, (float) (bright * 0.8 * fade), roll);
            } else if (form < 0.26 + cross) {
                double len = size * (0.042 + 0.09 * hash(star, 127)) * (0.62 + 0.55 * hash);
                double wid = len * (0.46 + 0.34 * hash(star, 131));
                double thin = size * (0.0035 + 0.0028 * hash);
                float spikeAlpha = (float) Math.min(1.0, bright * 2.0 * fade);
                batch.rect(at, len, thin, 0, 1, color, (float) (bright * 0.62 * fade));
                batch.rect(at, thin, wid, 0, 1, color, (float) (bright * 0.55 * fade));
                batch.billboard(at, size * (0.012 + 0.012 * hash), 2, 0, WHITE, spikeAlpha, roll);
                // NEBULA_ARMS adds rotated spike billboards: one extra at 6 arms, two at 8.
                if (arms >= 6) {
                    batch.billboard(at, len * 0.86, 2, 0, color, (float) (bright * 0.34 * fade), roll + 0.5236);
                }
                if (arms >= 8) {
                    batch.billboard(at, len * 0.62, 2, 0, color, (float) (bright * 0.28 * fade), roll + 0.2618);
                }
                sky.billboard(at, size * 0.024, 0, 1, color, (float) (bright * 0.42 * fade), 0.0);
            } else if (form < edgeC) {
                double len = size * (0.026 + 0.042 * hash) * (0.7 + 0.5 * facing);
                batch.billboard(at, len, 2, 0, color, (float) (bright * 0.9 * fade), roll);
                batch.billboard(at, len * 0.24, 0, 0, WHITE, (float) (Math.min(1.0, bright * 1.5) * fade), 0.0);
            } else if (form < edgeD) {
                double len = size * (0.018 + 0.05 * hash(star, 137));
                if (hash(star, 139) > 0.42) {
                    batch.rect(at, len, size * 0.0032, 0, 1, color, (float) (bright * 0.48 * fade));
                } else {
                    batch.rect(at, size * 0.0032, len * 0.82, 0, 1, color, (float) (bright * 0.42 * fade));
                }
                batch.billboard(at, size * 0.008, 0, 0, WHITE, (float) (Math.min(1.0, bright * 1.4) * fade), 0.0);
            } else if (form < edgeE) {
                Vec3 across = new Vec3(0.0, 1.0, 0.0).cross(spos);
                Vec3 glint = at.add((across.lengthSqr() < 1.0e-6 ? new Vec3(1.0, 0.0, 0.0) : across.normalize()).scale(size * (0.01 + 0.022 * hash(star, 149))));
                batch.billboard(at, size * (0.011 + 0.01 * hash), 2, 0, WHITE, (float) (Math.min(1.0, bright * 1.2) * fade), roll);
                batch.billboard(glint, size * (0.006 + 0.007 * hash), 0, 0, color, (float) (bright * 0.58 * fade), 0.0);
            } else {
                batch.billboard(at, size * (0.024 + 0.018 * hash), 1, 0, color, (float) (bright * 0.32 * fade), 0.0);
                batch.billboard(at, size * 0.008, 0, 0, WHITE, (float) (Math.min(1.0, bright * 1.3) * fade), 0.0);
            }
        }
    }

    /** Shrinking core with contracting rings, shown before the black hole forms. */
    private void novaCoreCollapse(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 center, double age, double size) {
        // Runs only between ages 175 and 265 after impact. r shrinks to 5% and fade falls
        // linearly, while the innermost flare and nucleus stay at fixed alpha.
        double local = (age - 175.0) / 90.0;
        if (local <= 0.0 || local >= 1.0) {
            return;
        }
        Vec3 hub = center.add(0.0, size * 0.35, 0.0);
        double r = size * 0.25 * (1.0 - 0.95 * local);
        float fade = 1.0F - (float) local;
        batch.billboard(hub, r * 1.25, 0, 0, core, 0.3F * fade, 0.0);
        batch.billboard(hub, r * 0.85, 0, 0, core, 0.45F * fade, 0.0);
        batch.billboard(hub, r * 0.5, 0, 0, flare, 0.7F, 0.0);
        batch.billboard(hub, r * 0.26, 0, 0, nucleus, 1.0F, 0.0);
        batch.rect(hub, r * 1.8, r * 0.13, 10, 0, WHITE, 0.42F * fade);
        batch.rect(hub, r * 0.13, r * 2.0, 10, 0, WHITE, 0.42F * fade);
        sky.billboard(hub, r * 1.4, 0, 0, WHITE, 0.28F * fade, 0.0);
        for (int ring = 0; ring < 3; ring++) {
            // Ring k is active while local lies in (0.1 + 0.29k, 0.44 + 0.29k), so three
            // contracting rings overlap in sequence; ring 2's window is cut off at local 1.
            double rp = (local - (0.1 + 0.29 * ring)) / 0.34;
            if (rp <= 0.0 || rp >= 1.0) {
                continue;
            }
            double left = 1.0 - rp;
            // Each ring shrinks from 2.4r to 0.6r, and its alpha falls with the square of its
            // remaining time.
            double rr = r * (2.4 - 1.8 * rp);
            float alpha = (float) (0.6 * left * left);
            batch.billboard(hub, rr, 1, ring % 2, ring == 1 ? core : WHITE, alpha, spin + ring * 0.7);
            batch.billboard(hub, rr * 0.93, 1, 2, nucleus, alpha * 0.5F, spin - ring * 0.5);
        }
        for (int arm = 0; arm < 4; arm++) {
            double angle = spin + arm * (Math.PI / 2) + age * 0.03;
            Vec3 dir = new Vec3(Math.cos(angle), 0.18, Math.sin(angle)).normalize();
            batch.bar(hub.add(dir.scale(r * 2.6)), hub.add(dir.scale(r * 0.8)), r * 0.12, 3, 0, core, (float) (0.4 * fade));
        }
    }

    /** Publishes the black hole while it is visible and hands it to the lensing renderer once. */
    private void blackhole(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 center, double age, double size) {
        // fade runs in from age 270 over 90 ticks and out between ages 580 and 660. Every frame
        // outside that window calls HyperionTon618.clear.
        float fade = smooth((age - 270.0) / 90.0) * (1.0F - smooth((age - 580.0) / 80.0));
        if (fade <= 0.003F) {
            HyperionTon618.clear();
            return;
        }
        double holeRadius = size * 0.5;
        Vec3 at = center.add(0.0, size * 0.35, 0.0);
        hole.at = at;
        hole.radius = holeRadius;
        hole.on = fade;
        // handed makes show run once per instance.
        if (!handed) {
            handed = true;
            HyperionTon618.show(at, size);
        }
        HyperionTon618.hold();
    }

    /**
     * Scatters soft puffs over a squashed sphere that drifts slowly with age, brighter where they
     * face the camera.
     */
    private void remnantHaze(HyperionGlowBatch batch, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        int count = NEBULA_HAZE[shape];
        double spreadK = NEBULA_SPREAD[shape];
        double squash = (1.0 / NEBULA_SQUASH[shape] - 1.0) * 0.62;
        for (int puff = 0; puff < count; puff++) {
            double acos = Math.acos(1.0 - 2.0 * hash(puff, 211 + shape * 13));
            double az = puff * 2.399963229728653 + spin * 0.6 + age * 0.0007;
            double sin = Math.sin(acos);
            Vec3 pdir = new Vec3(sin * Math.cos(az), Math.cos(acos) * 0.88, sin * Math.sin(az)).normalize();
            Vec3 ppos = pdir.add(up.scale(pdir.dot(up) * squash)).normalize();
            double facing = Math.max(0.0, ppos.dot(view));
            double reach = size * NEBULA_SIZE[shape] * (0.22 + spreadK * 1.05 * hash(puff, 213)) * (0.55 + 0.6 * grow);
            double puffSize = size * (0.22 + 0.2 * hash(puff, 217)) * (0.85 + 0.45 * facing);
            // Every seventh puff is dust-coloured, other multiples of 3 use the rim colour, and
            // the rest use the hot colour.
            int color = puff % 7 == 0 ? NEBULA_DUST[clazz] : puff % 3 == 0 ? NEBULA_RIM[clazz] : NEBULA_HOT[clazz];
            batch.billboard(hub.add(ppos.scale(reach)), puffSize, 0, puff % 2, color,
                    (float) (0.048 + 0.052 * facing) * fade, az * 0.8);
        }
    }

    private void remnantDusty(HyperionGlowBatch batch, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        // Offsets the cloud from the hub by up to 0.42 times size, in a spin-dependent direction,
        // as it grows.
        Vec3 drift = hub.add(new Vec3(Math.cos(spin * 1.9), 0.3, Math.sin(spin * 1.9)).normalize().scale(size * 0.42 * grow));
        int count = NEBULA_CLUMPS[shape];
        for (int clump = 0; clump < count; clump++) {
            double acos = Math.acos(1.0 - 2.0 * hash(clump, 11));
            double az = clump * 2.399963229728653 + spin + age * 0.0011;
            double sin = Math.sin(acos);
            Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos) * 0.85, sin * Math.sin(az)).normalize();
            // Clumps near the plane perpendicular to up are dropped unless their index is a
            // multiple of 3, thinning a band across the cloud.
            if (Math.abs(cdir.dot(up)) < 0.22 && clump % 3 != 0) {
                continue;
            }
            double facing = Math.max(0.0, cdir.dot(view));
            double reach = size * (0.45 + 0.95 * grow) * (0.6 + 0.6 * hash(clump, 13));
            double clumpSize = size * (0.2 + 0.17 * hash(clump, 17)) * (0.8 + 0.4 * facing);
            int color = clump % 4 == 0 ? NEBULA_RIM[clazz] : clump % 3 == 0 ? NEBULA_DUST[clazz] : NEBULA_HOT[clazz];
            batch.billboard(drift.add(cdir.scale(reach)), clumpSize, 0, clump % 2, color,
                    (float) (0.085 + 0.105 * facing) * fade, az * 1.4);
        }
        for (int lane = 0; lane < 4; lane++) {
            double laneAngle = spin + lane * 1.7;
            Vec3 ldir = new Vec3(Math.cos(laneAngle), 0.2 + 0.35 * Math.sin(lane * 2.1), Math.sin(laneAngle)).normalize();
            batch.ribbon(
                    drift.add(ldir.scale(size * 0.4)), drift.add(ldir.scale(size * (0.95 + 0.55 * grow))),
                    new Vec3(-ldir.z, 0.3, ldir.x).normalize().scale(size * 0.42), size * 0.095, size * 0.018,
                    5, 3, 0, NEBULA_RIM[clazz], 0.082F * fade);
        }
        for (int wind = 0; wind < 2; wind++) {
            double windAngle = spin * 1.3 + wind * 2.6;
            batch.billboard(drift.add(new Vec3(Math.cos(windAngle), 0.15, Math.sin(windAngle)).normalize().scale(size * (0.55 + 0.35 * grow))),
                    size * 0.18, 2, 0, flare, 0.34F * fade, 0.0);
        }
    }

    private void remnantRing(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        // Projects ref onto the plane perpendicular to up to build the ring's basis; the swap to z
        // avoids a degenerate projection when up is nearly parallel to x.
        Vec3 ref = new Vec3(1.0, 0.0, 0.0);
        if (Math.abs(up.dot(ref)) > 0.9) {
            ref = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 ringX = ref.subtract(up.scale(ref.dot(up))).normalize();
        Vec3 ringY = up.cross(ringX).normalize();
        double ringR = size * (0.7 + 0.95 * grow);
        int count = NEBULA_CLUMPS[shape];
        for (int clump = 0; clump < count; clump++) {
            double angle = clump * 2.399963229728653 + spin * 1.4;
            // stretch deforms the ring by up to 16%, three times around, plus a small hash-based
            // offset.
            double stretch = 1.0 + 0.16 * Math.sin(angle * 3.0 + spin) + 0.12 * (hash(clump, 7) - 0.5);
            double lift = (hash(clump, 19) - 0.5) * size * 0.26;
            Vec3 cpos = hub.add(ringX.scale(Math.cos(angle) * ringR * stretch)).add(ringY.scale(Math.sin(angle) * ringR * stretch)).add(up.scale(lift));
            double facing = Math.max(0.0, cpos.subtract(hub).normalize().dot(view));
            double clumpSize = size * (0.15 + 0.13 * hash(clump, 23)) * (0.85 + 0.4 * facing);
            int color = clump % 5 == 0 ? NEBULA_HOT[clazz] : NEBULA_RIM[clazz];
            batch.billboard(cpos, clumpSize, 0, clump % 2, color, (float) (0.105 + 0.105 * facing) * fade, angle);
            if (clump % 4 == 0) {
                Vec3 tangent = ringX.scale(-Math.sin(angle)).add(ringY.scale(Math.cos(angle))).normalize();
                batch.ribbon(cpos.subtract(tangent.scale(size * 0.3)), cpos.add(tangent.scale(size * 0.42)), up.scale(size * 0.1), size * 0.028, size * 0.004, 4, 3, 0, NEBULA_HOT[clazz], 0.085F * fade);
            }
        }
        // Places six knots on each side of the ring plane along up.
        for (int side = -1; side <= 1; side += 2) {
            for (int knot = 0; knot < 6; knot++) {
                Vec3 kpos = hub.add(up.scale(side * ringR * (0.35 + 0.13 * knot))).add(ringX.scale(ringR * (hash(knot, 29) - 0.5) * 0.3)).add(ringY.scale(ringR * (hash(knot, 31) - 0.5) * 0.3));
                double facing = Math.max(0.0, up.scale(side).dot(view));
                batch.billboard(kpos, size * (0.13 + 0.07 * hash(knot, 37)), 0, knot % 2, NEBULA_HOT[clazz], (float) (0.062 + 0.062 * facing) * fade, knot * 0.9);
            }
        }
        // Places five bright nodes, spaced 2π/5, on the rim.
        for (int node = 0; node < 5; node++) {
            double nodeAngle = spin + node * 1.2566370614359172;
            Vec3 npos = hub.add(ringX.scale(Math.cos(nodeAngle) * ringR * 1.02)).add(ringY.scale(Math.sin(nodeAngle) * ringR * 1.02));
            batch.billboard(npos, size * 0.16, 2, 0, nucleus, 0.42F * fade, nodeAngle);
            sky.billboard(npos, size * 0.34, 0, 1, NEBULA_HOT[clazz], 0.14F * fade, 0.0);
        }
    }

    private void remnantBipolar(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        // squash stretches clumps along up by 1/NEBULA_SQUASH - 1, for example 0.667 for shape 2.
        double squash = 1.0 / NEBULA_SQUASH[shape] - 1.0;
        int count = NEBULA_CLUMPS[shape];
        double reach0 = size * NEBULA_SIZE[shape] * (0.55 + 0.7 * grow);
        for (int clump = 0; clump < count; clump++) {
            double acos = Math.acos(1.0 - 2.0 * hash(clump, 43));
            double az = clump * 2.399963229728653 + spin + age * 0.0008;
            double sin = Math.sin(acos);
            Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            Vec3 cpos = cdir.add(up.scale(cdir.dot(up) * squash)).normalize();
            double facing = Math.max(0.0, cpos.dot(view));
            double reach = reach0 * (0.62 + 0.55 * hash(clump, 47));
            double clumpSize = size * (0.13 + 0.12 * hash(clump, 53)) * (0.8 + 0.4 * facing);
            batch.billboard(hub.add(cpos.scale(reach)), clumpSize, 0, clump % 2, NEBULA_RIM[clazz], (float) (0.09 + 0.1 * facing) * fade, az);
        }
        Vec3 ref = new Vec3(1.0, 0.0, 0.0);
        Vec3 ringX = ref.subtract(up.scale(ref.dot(up))).normalize();
        Vec3 ringY = up.cross(ringX).normalize();
        for (int spark = 0; spark < 14; spark++) {
            double sparkAngle = spark * 2.399963229728653 + spin;
            batch.billboard(hub.add(ringX.scale(Math.cos(sparkAngle) * reach0 * 0.62)).add(ringY.scale(Math.sin(sparkAngle) * reach0 * 0.62)).add(up.scale((hash(spark, 59) - 0.5) * size * 0.18)), size * (0.1 + 0.06 * hash(spark, 61)), 0, spark % 2, NEBULA_HOT[clazz], 0.135F * fade, sparkAngle);
        }
        // Ten ribbons alternate between the upper and lower lobe by parity.
        for (int arc = 0; arc < 10; arc++) {
            double angle = arc * 2.399963229728653 + spin * 0.8;
            int sign = arc % 2 == 0 ? 1 : -1;
            Vec3 rim = ringX.scale(Math.cos(angle)).add(ringY.scale(Math.sin(angle))).normalize();
            Vec3 lobeDir = rim.scale(0.55).add(up.scale(sign * 0.85)).normalize();
            batch.ribbon(hub.add(lobeDir.scale(reach0 * 0.3)), hub.add(lobeDir.scale(reach0 * (0.85 + 0.3 * hash(arc, 67)))), rim.scale(size * 0.2 * sign), size * 0.045, size * 0.006, 5, 3, 0, NEBULA_HOT[clazz], (float) (0.085 + 0.06 * hash(arc, 71)) * fade);
        }
        // A bright knot marks each pole at 1.05 times reach0.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 pole = hub.add(up.scale(side * reach0 * 1.05));
            batch.billboard(pole, size * 0.2, 2, 0, nucleus, 0.38F * fade, 0.0);
            sky.billboard(pole, size * 0.45, 0, 1, NEBULA_HOT[clazz], 0.13F * fade, 0.0);
        }
    }

    /**
     * Skips clumps whose hash is below 0.26, about a quarter of them, leaving gaps in the thin
     * shell.
     */
    private void remnantVeil(HyperionGlowBatch batch, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        double squash = (1.0 / NEBULA_SQUASH[shape] - 1.0) * 0.5;
        double reach0 = size * NEBULA_SIZE[shape] * (0.62 + 0.62 * grow);
        int count = NEBULA_CLUMPS[shape];
        for (int clump = 0; clump < count; clump++) {
            if (hash(clump, 43) < 0.26) {
                continue;
            }
            double acos = Math.acos(1.0 - 2.0 * hash(clump, 47));
            double az = clump * 2.399963229728653 + spin + age * 0.0009;
            double sin = Math.sin(acos);
            Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            Vec3 cpos = cdir.add(up.scale(cdir.dot(up) * squash)).normalize();
            double facing = Math.max(0.0, cpos.dot(view));
            double reach = reach0 * (0.92 + 0.14 * hash(clump, 53));
            double clumpSize = size * (0.085 + 0.07 * hash(clump, 59));
            int color = clump % 4 == 0 ? NEBULA_RIM[clazz] : NEBULA_HOT[clazz];
            batch.billboard(hub.add(cpos.scale(reach)), clumpSize * (0.85 + 0.3 * facing), 0, clump % 2, color, (float) (0.07 + 0.085 * facing) * fade, az * 1.7);
        }
        // Places eighteen faint motes inside the shell at 0.64 times reach0.
        for (int mote = 0; mote < 18; mote++) {
            double acos = Math.acos(1.0 - 2.0 * hash(mote, 61));
            double az = mote * 2.399963229728653 + spin * 1.6;
            double sin = Math.sin(acos);
            Vec3 mdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            batch.billboard(hub.add(mdir.scale(reach0 * 0.64)), size * (0.07 + 0.05 * hash(mote, 67)), 0, 0, nucleus, 0.062F * fade, az);
        }
        // Draws fourteen short arcs lying on the shell surface.
        for (int arc = 0; arc < 14; arc++) {
            double acos = Math.acos(1.0 - 2.0 * hash(arc, 71));
            double az = arc * 2.399963229728653 + spin * 1.2;
            double sin = Math.sin(acos);
            Vec3 adir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            Vec3 across = new Vec3(-Math.sin(az), 0.45 * Math.cos(acos), Math.cos(az)).normalize();
            batch.ribbon(hub.add(adir.scale(reach0 * 0.98)).subtract(across.scale(size * 0.35)), hub.add(adir.scale(reach0 * 0.98)).add(across.scale(size * 0.45)), adir.scale(size * 0.18), size * 0.022, size * 0.003, 5, 3, 0, NEBULA_RIM[clazz], (float) (0.1 + 0.055 * hash(arc, 73)) * fade);
        }
    }

    /**
     * Draws a squashed clump cloud with an outer mote halo and a jet in both directions along up.
     */
    private void remnantJet(HyperionGlowBatch batch, HyperionGlowBatch sky, Vec3 hub, Vec3 up, Vec3 view, double age, double size, double grow, float fade) {
        double squash = 1.0 / NEBULA_SQUASH[shape] - 1.0;
        double reach0 = size * NEBULA_SIZE[shape] * (0.52 + 0.66 * grow);
        int count = NEBULA_CLUMPS[shape];
        for (int clump = 0; clump < count; clump++) {
            double acos = Math.acos(1.0 - 2.0 * hash(clump, 79));
            double az = clump * 2.399963229728653 + spin + age * 0.0013;
            double sin = Math.sin(acos);
            Vec3 cdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            Vec3 cpos = cdir.add(up.scale(cdir.dot(up) * squash)).normalize();
            double facing = Math.max(0.0, cpos.dot(view));
            double reach = reach0 * (0.6 + 0.55 * hash(clump, 83));
            double clumpSize = size * (0.075 + 0.065 * hash(clump, 89));
            int color = clump % 5 == 0 ? NEBULA_RIM[clazz] : NEBULA_HOT[clazz];
            batch.billboard(hub.add(cpos.scale(reach)), clumpSize * (0.8 + 0.35 * facing), 0, clump % 2, color, (float) (0.066 + 0.082 * facing) * fade, az * 1.5);
        }
        for (int mote = 0; mote < 16; mote++) {
            double acos = Math.acos(1.0 - 2.0 * hash(mote, 97));
            double az = mote * 2.399963229728653 + spin * 1.9;
            double sin = Math.sin(acos);
            Vec3 mdir = new Vec3(sin * Math.cos(az), Math.cos(acos), sin * Math.sin(az)).normalize();
            batch.billboard(hub.add(mdir.add(up.scale(mdir.dot(up) * squash)).normalize().scale(reach0 * 1.42)), size * 0.11, 0, mote % 2, NEBULA_RIM[clazz], 0.04F * fade, az);
        }
        // Polar jets along the nebula axis.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 axisDir = up.scale(side);
            // Jets run from 0.45 to 2.15 times reach0 along up.
            Vec3 tip = hub.add(axisDir.scale(reach0 * 2.15));
            Vec3 root = hub.add(axisDir.scale(reach0 * 0.45));
            batch.bar(root, tip, size * 0.04, 3, 0, NEBULA_RIM[clazz], 0.15F * fade);
            batch.bar(root, tip.subtract(axisDir.scale(reach0 * 0.45)), size * 0.115, 3, 1, NEBULA_HOT[clazz], 0.058F * fade);
            batch.billboard(tip, size * 0.2, 2, 0, WHITE, 0.55F * fade, 0.0);
            batch.billboard(tip, size * 0.55, 0, 1, NEBULA_HOT[clazz], 0.21F * fade, 0.0);
            sky.billboard(tip, size * 0.8, 0, 1, NEBULA_RIM[clazz], 0.13F * fade, 0.0);
            for (int spoke = 0; spoke < 4; spoke++) {
                double spokeAngle = spoke * (Math.PI / 2) + spin;
                Vec3 spokeDir = new Vec3(Math.cos(spokeAngle), 0.0, Math.sin(spokeAngle)).add(axisDir.scale(0.55)).normalize();
                batch.bar(tip, tip.add(spokeDir.scale(size * 0.55)).subtract(axisDir.scale(reach0 * 0.42)), size * 0.026, 3, 0, NEBULA_RIM[clazz], 0.095F * fade);
            }
            // The two ribbons flanking each jet bend in opposite directions.
            Vec3 lateral = new Vec3(-Math.cos(spin), 0.0, Math.sin(spin)).normalize();
            batch.ribbon(
                    root.add(lateral.scale(size * 0.12)), tip, lateral.scale(size * 0.22),
                    size * 0.03, size * 0.004, 5, 3, 0, NEBULA_HOT[clazz], 0.078F * fade);
            batch.ribbon(
                    root.subtract(lateral.scale(size * 0.12)), tip, lateral.scale(-size * 0.22),
                    size * 0.03, size * 0.004, 5, 3, 0, NEBULA_HOT[clazz], 0.078F * fade);
        }
    }

    /** Glowing core buried below the crater, with rising sparks. */
    private void heart(HyperionGlowBatch batch, HyperionGlowBatch sky, double time) {
        // Sizes the buried core at 9% of the radius, at least 1.6, centred 0.42 times the radius
        // below the integer ground height.
        double size = Math.max(1.6, radius * 0.09);
        Vec3 base = new Vec3(target.x, ground - radius * 0.42, target.z);
        // fade runs in from tick 24 to 84 and out from tick 360 to 600.
        float fade = smooth((time - 24.0) / 60.0) * (1.0F - smooth((time - 360.0) / 240.0));
        if (fade <= 0.003F) {
            return;
        }
        float pulse = 0.7F + 0.3F * (float) Math.sin(time * 0.13);
        for (int orb = 0; orb < 14; orb++) {
            // orb * 7 % 10 gives each orb a distinct value from 0 to 0.9, and ring = sqrt(1 -
            // lift²) places each orb on a unit hemisphere before scaling by 1.08 times size.
            double rnd = orb * 7 % 10 / 10.0;
            double lift = 0.18 + 0.8 * rnd;
            double ring = Math.sqrt(Math.max(0.0, 1.0 - lift * lift));
            double angle = spin + orb * 2.399963229728653;
            batch.billboard(base.add(Math.cos(angle) * size * ring * 1.08, size * lift * 1.08, Math.sin(angle) * size * ring * 1.08),
                    size * (0.3 + 0.22 * rnd), 0, orb % 2, orb % 3 == 0 ? flare : core, 0.26F * fade * pulse, angle);
        }
        batch.column(base.add(0.0, size * 0.55, 0.0), size * (1.4 + 1.2 * pulse), size * 0.36, 3, 0, core, 0.26F * fade * pulse);
        batch.column(base.add(0.0, size * 0.35, 0.0), size * (0.9 + 0.8 * pulse), size * 0.16, 3, 0, nucleus, 0.22F * fade * pulse);
        sky.billboard(base.add(0.0, size * 0.9, 0.0), size * 3.4, 0, 1, core, 0.2F * fade * pulse, 0.0);
        batch.flat(base.add(0.0, 1.2, 0.0), axis, size * 3.1, size * 3.1, 7, 0, flare, 0.22F * fade * pulse);
        for (int spark = 0; spark < 8; spark++) {
            // Sparks loop every 1 / 0.018 ≈ 56 ticks, staggered by an eighth of a loop, rising and
            // fading as phase grows.
            double phase = (time * 0.018 + spark * 0.125) % 1.0;
            double angle = spin + spark * 2.399963229728653;
            double reach = size * (0.55 + 0.55 * phase);
            batch.billboard(base.add(Math.cos(angle) * reach, size * (0.5 + 2.6 * phase), Math.sin(angle) * reach),
                    size * (0.1 + 0.1 * phase), 4, spark % 2, spark % 2 == 0 ? flare : star, 0.34F * fade * (float) (1.0 - phase), angle);
        }
    }

    /** Shape-specific lingering effects over the crater. */
    private void residue(HyperionGlowBatch batch, Vec3 center, double time, double size, float glow, float flicker) {
        // Shape 0 draws smouldering spots and a rising smoke ribbon.
        if (shape == 0) {
            float fade = smooth((time - 18.0) / 60.0) * (1.0F - smooth((time - 430.0) / 170.0));
            if (fade <= 0.004F) {
                return;
            }
            for (int spot = 0; spot < 7; spot++) {
                double angle = spin + spot * 0.8975979010256552;
                double reach = size * (0.35 + 0.55 * (spot * 13 % 10 / 10.0));
                Vec3 pos = center.add(Math.cos(angle) * reach, 2.0, Math.sin(angle) * reach);
                float flick = 0.55F + 0.45F * (float) Math.sin(time * 0.07 + spot * 1.9);
                batch.flat(pos, axis, size * 0.24, size * 0.24, 7, 0, scorch, 0.26F * fade * flick);
                batch.billboard(pos.add(0.0, 2.5, 0.0), size * 0.14, 4, spot % 2, flare, 0.2F * fade * flick, angle);
            }
            Vec3 foot = center.add(0.0, size * 0.5, 0.0);
            // top climbs up to 150 extra blocks over 260 ticks while swaying slowly.
            Vec3 top = foot.add(Math.sin(spin + time * 0.004) * size * 0.45, size * 3.4 + 150.0 * smooth(time / 260.0),
                    Math.cos(spin + time * 0.004) * size * 0.35);
            Vec3 mid = foot.add(top.subtract(foot).scale(0.7));
            batch.ribbon(foot, top, new Vec3(size * 0.5, 0.0, size * 0.3), size * 0.8, size * 1.5, 12, 8, 0, scorch, 0.2F * fade);
            batch.ribbon(foot, mid, new Vec3(-size * 0.35, 0.0, size * 0.45), size * 0.4, size * 0.8, 10, 8, 1, core,
                    0.1F * fade);
            return;
        }
        if (shape == 1) {
            // Shape 1 draws a flare column and a crown of six orbs.
            double height = 40.0 + size * 2.2;
            float fade = glow * smooth((time - 10.0) / 30.0);
            batch.column(center.add(0.0, -1.0, 0.0), height * (0.35 + 0.65 * smooth((time - 6.0) / 40.0)), 0.55 + size * 0.02, 3, 0,
                    flare, 0.3F * fade * (0.8F + 0.2F * flicker));
            batch.column(center.add(0.0, -1.0, 0.0), height * 0.6, 3.2 + size * 0.05, 3, 1, scorch, 0.12F * fade);
            double crown = size * 1.5 + 24.0;
            batch.flat(center.add(0.0, crown, 0.0), axis, size * 1.35, size * 1.35, 1, 1, flare, 0.18F * fade);
            for (int orb = 0; orb < 6; orb++) {
                double angle = spin + orb * 1.0471975511965976 + time * 0.02;
                batch.billboard(center.add(Math.cos(angle) * size * 1.35, crown, Math.sin(angle) * size * 1.35), 0.8 + size * 0.09, 4,
                        orb % 2, core, 0.4F * fade, angle);
            }
            for (int spark = 0; spark < 3; spark++) {
                // Sparks climb 1.4 per tick and wrap at 80% of the column height.
                batch.billboard(center.add(0.0, (time * 1.4 + spark * 60.0) % (height * 0.8), 0.0), 0.9 + size * 0.03, 4, spark % 2, flare,
                        0.35F * fade, time * 0.05 + spark);
            }
            return;
        }
        // Shape 3 draws a ring of short spikes and a thin column.
        if (shape == 3) {
            float fade = 1.0F - smooth((time - 80.0) / 300.0);
            double ring = size * 1.06;
            batch.flat(center.add(0.0, 0.8, 0.0), axis, ring, ring, 1, 0, core, 0.24F * fade);
            for (int spike = 0; spike < 12; spike++) {
                double angle = spin + spike * 0.5235987755982988;
                Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                Vec3 foot = center.add(0.0, 1.0, 0.0).add(dir.scale(ring));
                // Keeps spikes at 0.5 blocks tall or more.
                batch.bar(foot, foot.add(0.0, Math.max(0.5, size * (0.16 + 0.1 * Math.sin(time * 0.02 + spike)) * fade), 0.0),
                        size * 0.012, 3, 0, core, 0.3F * fade);
            }
            batch.column(center.add(0.0, -1.0, 0.0), 40.0 + size * 1.2, 0.45 + size * 0.006, 3, 0, core, 0.13F * fade);
            return;
        }
        if (shape == 4) {
            float fade = smooth((time - 10.0) / 30.0) * (1.0F - smooth((time - 320.0) / 120.0));
            if (fade <= 0.004F) {
                return;
            }
            double height = 40.0 + size * 2.2;
            float crackle = 0.55F + 0.45F * (float) Math.sin(time * 1.7 + flicker * 6.0);
            batch.column(center.add(0.0, -1.0, 0.0), height * 0.7, 0.35 + size * 0.008, 3, 0, core, 0.26F * fade * crackle);
            // Forked bolts during the first five ticks of every 18-tick cycle.
            int beat = (int) time % 18;
            if (beat < 5) {
                // strike is full at beat 0 and drops by 0.2 per beat.
                float strike = (1.0F - beat / 5.0F) * fade;
                for (int fork = 0; fork < 2; fork++) {
                    // beat / 5 is integer division and beat is under 5 here, so it is 0. The two
                    // forks therefore sit at spin and spin + 4π/3, swayed by up to 0.4 radians.
                    double angle = spin + (beat / 5 + fork * 2) * 2.0943951023931953 + Math.sin(time * 0.9) * 0.4;
                    Vec3 dir = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                    Vec3 root = center.add(0.0, 1.0, 0.0).add(dir.scale(size * 0.14));
                    Vec3 knee = root.add(dir.scale(size * 0.1)).add(0.0, size * (0.55 + 0.2 * fork), 0.0);
                    Vec3 tip = root.add(dir.scale(size * 0.02)).add(0.0, size * (1.15 + 0.3 * fork), 0.0);
                    batch.bar(root, knee, size * 0.03, 3, 0, core, 0.55F * strike);
                    batch.bar(knee, tip, size * 0.018, 3, 0, WHITE, 0.42F * strike);
                }
            }
            for (int mote = 0; mote < 5; mote++) {
                double angle = spin - time * 0.1 + mote * 1.2566370614359172;
                double reach = size * (0.55 + 0.45 * (mote * 7 % 5 / 5.0)) * (1.0 + 0.12 * Math.sin(time * 0.05 + mote));
                batch.billboard(center.add(Math.cos(angle) * reach, 3.0 + 5.0 * Math.abs(Math.sin(time * 0.03 + mote)),
                        Math.sin(angle) * reach), 0.6 + size * 0.05, 4, mote % 2, flare, 0.32F * fade, angle);
            }
            return;
        }
        // Shape 2 and any other value share this default: a rising flare column, as in shape 1,
        // plus cooling puffs.
        double height = 40.0 + size * 2.2;
        float fade = glow * smooth((time - 10.0) / 30.0);
        batch.column(center.add(0.0, -1.0, 0.0), height * (0.35 + 0.65 * smooth((time - 6.0) / 40.0)), 0.55 + size * 0.02, 3, 0,
                flare, 0.32F * fade * (0.8F + 0.2F * flicker));
        batch.column(center.add(0.0, -1.0, 0.0), height * 0.6, 3.2 + size * 0.05, 3, 1, scorch, 0.12F * fade);
        // Puffs draw only in the first half of every 2-tick span and stop at tick 520, shrinking
        // and dimming as cool falls to 0.
        if (time % 2.0 < 1.0 && time < 520.0) {
            float cool = (float) (1.0 - time / 520.0);
            for (int puff = 0; puff < 4; puff++) {
                double angle = spin + puff * 1.5708 + time * 0.01;
                double reach = size * (0.2 + 0.5 * (puff * 37 % 10) / 10.0);
                batch.billboard(center.add(Math.cos(angle) * reach, 1.0 + time * 0.12, Math.sin(angle) * reach), 1.2 + 2.4 * cool, 0, 1,
                        puff % 2 == 0 ? flare : scorch, 0.35F * cool, time * 0.02 + puff);
            }
        }
    }

    /** Fades out beyond {@code distance} from the camera over 48 blocks. */
    private static float fade(Vec3 camera, Vec3 point, double distance) {
        // For example, with distance 400 a camera 424 blocks away gives 1 - smooth(0.5) = 0.5.
        return 1.0F - smooth((camera.distanceTo(point) - distance) / 48.0);
    }

    /**
     * Clamped cubic smoothstep 3t² - 2t³: smooth(0.25) = 0.15625 and smooth(0.5) = 0.5. Inputs
     * outside 0..1 return 0 or 1, so callers feed it shifted, scaled times to build fade-ins and
     * fade-outs.
     */
    public static float smooth(double x) {
        double t = Mth.clamp(x, 0.0, 1.0);
        return (float) (t * t * (3.0 - 2.0 * t));
    }
}
