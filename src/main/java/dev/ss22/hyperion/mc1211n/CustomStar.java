/*
 * Holds one user-made star: its name, spectral class index, size in suns, nebula, hole, distance,
 * on flag and a sky direction. Fluent setters clamp or wrap each value into range and return the
 * same instance for chaining. The star's display text and render values are all derived from these
 * fields. Stage comes from the class's size table, apparent magnitude from luminosity and
 * distance, and glow and angular width from that magnitude. check validates a typed name and clean
 * rewrites one, while normalise re-applies every field rule at once.
 */
package dev.ss22.hyperion.mc1211n;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public final class CustomStar {

    public static final int MAX_NAME = 16;

    public static final float MIN_RADIUS = 1f, MAX_RADIUS = 1000f;
    public static final int MIN_HOLE = 0, MAX_HOLE = 100;
    public static final double MIN_DISTANCE = 0.01, MAX_DISTANCE = 1_000_000.0;

    public static final float MIN_SUNS = 0f, MAX_SUNS = 5000f;

    /**
     * The CLASS_ arrays are indexed by clazz 0..4 in the order M, K, G, A, O, so every one of them
     * needs exactly five entries.
     */
    public static final int[] CLASS_RGB = { 0xFF7040, 0xFFA860, 0xFFF0C0, 0xDCEBFF, 0x9AC4FF };
    public static final double[] CLASS_KELVIN = { 3200, 4500, 5800, 9000, 35000 };
    public static final double SUN_KELVIN = 5772.0;
    public static final double SUN_BOLOMETRIC = 4.74;
    public static final double[] CLASS_CORRECTION = { -1.50, -0.40, -0.07, 0.00, -3.0 };
    public static final double PARSEC_LIGHT_YEARS = 3.2616;

    public static final float[] CLASS_SUNS = { 0.15f, 0.86f, 1.00f, 1.71f, 20f };
    public static final String[] CLASS_LETTER = { "M", "K", "G", "A", "O" };
    public static final String[] STAGE_LETTER = { "V", "IV", "III", "II", "I" };
    /**
     * Rows are classes and columns are stages V..I. stage() compares these values with suns on a
     * log10 scale.
     */
    private static final float[][] CLASS_STAGE_SUNS = {
            {  0.35f,   1f,   45f,   200f,  900f },
            {  0.70f, 2.5f,   20f,   120f,  600f },
            {  1.00f, 2.5f,   10f,    70f,  250f },
            {  1.60f, 3.0f,   5f,    40f,  200f },
            {  9.00f, 10.5f, 13f,    17f,   22f }
    };
    private static final String[][] CLASS_TYPE = {
            { "RED DWARF",    "RED SUBGIANT",    "RED GIANT",    "RED BRIGHT GIANT",    "RED SUPERGIANT"    },
            { "ORANGE DWARF", "ORANGE SUBGIANT", "ORANGE GIANT", "ORANGE BRIGHT GIANT", "ORANGE SUPERGIANT" },
            { "YELLOW DWARF", "YELLOW SUBGIANT", "YELLOW GIANT", "YELLOW BRIGHT GIANT", "YELLOW SUPERGIANT" },
            { "WHITE MAIN SEQUENCE", "WHITE SUBGIANT", "WHITE GIANT", "WHITE BRIGHT GIANT", "WHITE SUPERGIANT" },
            { "BLUE MAIN SEQUENCE",  "BLUE SUBGIANT",  "BLUE GIANT",  "BLUE BRIGHT GIANT",  "BLUE SUPERGIANT"  },
    };

    /**
     * Each new instance mints its own id; the copy constructor and id(String) overwrite it.
     */
    private String id = mint();
    private String name = "CUSTOM STAR";
    /**
     * The default is class G (index 2) at that class's preset size. Because suns starts equal to
     * the preset, clazz() keeps moving suns to each new preset until suns is set by hand.
     */
    private int clazz = 2;
    private float suns = CLASS_SUNS[2];
    private float radius = 56f;
    private int nebula = 2;
    private int hole = 10;
    private double distance = 4.24;
    private boolean on = true;

    /**
     * These hold a unit direction with y above 0.02, or all zeros when the star is unplaced.
     */
    private double x, y, z;

    public CustomStar() { }

    /**
     * The id is copied too, so the copy keeps the same identity as the source.
     */
    public CustomStar(CustomStar other) {
        this.id = other.id;
        this.name = other.name;
        this.clazz = other.clazz;
        this.suns = other.suns;
        this.radius = other.radius;
        this.nebula = other.nebula;
        this.hole = other.hole;
        this.distance = other.distance;
        this.on = other.on;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    public String id()             { return this.id; }
    public String name()           { return this.name; }
    public int clazz()             { return this.clazz; }
    public float suns()            { return this.suns; }
    public float radius()          { return this.radius; }
    public int nebula()            { return this.nebula; }
    public int hole()              { return this.hole; }
    public double distance()       { return this.distance; }
    public boolean on()            { return this.on; }

    /**
     * A zero vector from the defaults or from normalise() counts as unplaced.
     */
    public boolean placed() { return this.y > 0.02; }

    public Vec3 direction() {
        Vec3 d = new Vec3(this.x, this.y, this.z);
        // An unplaced star points straight up.
        return d.lengthSqr() < 1.0e-6 ? new Vec3(0.0, 1.0, 0.0) : d.normalize();
    }

    public static boolean legal(String typed) {
        return check(typed) == null;
    }

    /**
     * Returns the translation key of the first rule broken, or null. The name must already be
     * uppercase: a lowercase letter fails the chars rule. For example, "-AB" fails edge, "A  B"
     * fails gap, and "123" fails empty because it has no letter.
     */
    public static String check(String typed) {
        if (typed == null || typed.isEmpty()) return "ss22.hyperion.custom.err.name.empty";
        if (typed.length() > MAX_NAME) return "ss22.hyperion.custom.err.name.long";
        if (space(typed.charAt(0)) || space(typed.charAt(typed.length() - 1))
                || hyphen(typed.charAt(0)) || hyphen(typed.charAt(typed.length() - 1)))
            return "ss22.hyperion.custom.err.name.edge";
        boolean loneSpace = false;
        boolean anyLetter = false;
        for (int i = 0; i < typed.length(); i++) {
            char ch = typed.charAt(i);
            // A hyphen resets the space flag, so "A - B" passes and only two adjacent spaces fail.
            if (hyphen(ch)) { loneSpace = false; continue; }
            if (ch == ' ') {
                if (loneSpace) return "ss22.hyperion.custom.err.name.gap";
                loneSpace = true;
                continue;
            }
            loneSpace = false;
            if (ch >= 'A' && ch <= 'Z') anyLetter = true;
            else if (ch < '0' || ch > '9') return "ss22.hyperion.custom.err.name.chars";
        }
        return anyLetter ? null : "ss22.hyperion.custom.err.name.empty";
    }

    private static boolean hyphen(char c) { return c == '-'; }

    private static boolean space(char c) { return c == ' ' || c == '\u00a0'; }

    /**
     * Uppercases the text, turns no-break spaces into spaces, drops other characters, skips
     * leading spaces and collapses space runs, stopping at 16 characters. Edge hyphens and one
     * trailing space can survive: "hi there " becomes "HI THERE ".
     */
    public static String clean(String typed) {
        if (typed == null) return "";
        StringBuilder out = new StringBuilder(typed.length());
        for (int i = 0; i < typed.length() && out.length() < MAX_NAME; i++) {
            char ch = Character.toUpperCase(typed.charAt(i));
            if (ch == '\u00a0') ch = ' ';
            if ((ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-') {
                out.append(ch);
            } else if (ch == ' ' && out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
        }
        return out.toString();
    }

    public CustomStar id(String id) {
        // An id that is null or outside 4..16 characters is replaced with a fresh one.
        this.id = id != null && id.length() >= 4 && id.length() <= 16 ? id : mint();
        return this;
    }

    public static String mint() {
        // Takes the first eight characters of a random UUID string, which always fall before its
        // first dash.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The name is only cleaned, not edge-trimmed, so it can still fail check() until normalise()
     * runs.
     */
    public CustomStar name(String name)        { this.name = clean(name); return this; }

    /**
     * The suns value follows the class preset only while it still matches the old preset within
     * 0.005, so a hand-set size survives a class change. For example, G at 1.00 with clazz(3)
     * becomes A at 1.71, and clazz(-1) wraps to index 4.
     */
    public CustomStar clazz(int clazz) {
        int next = wrap(clazz, CLASS_LETTER.length);
        if (Math.abs(this.suns - CLASS_SUNS[this.clazz]) < 0.005f) this.suns = CLASS_SUNS[next];
        this.clazz = next;
        return this;
    }

    public CustomStar suns(float suns)         { this.suns = clamp(suns, MIN_SUNS, MAX_SUNS); return this; }

    /**
     * Picks the column whose log10 is nearest to log10(suns); the 1e-4 floor avoids log10(0). For
     * class G at 30 suns (log 1.477), the gaps are 0.477 to 10 and 0.368 to 70, so the stage is 3
     * (II). With strict < comparison, a tie keeps the earlier stage.
     */
    public int stage() {
        float[] across = CLASS_STAGE_SUNS[this.clazz];
        double here = Math.log10(Math.max(this.suns, 1.0e-4));
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (int stage = 0; stage < across.length; stage++) {
            double gap = Math.abs(here - Math.log10(across[stage]));
            if (gap < best) { best = gap; nearest = stage; }
        }
        return nearest;
    }

    public CustomStar nebula(int nebula)       { this.nebula = wrap(nebula, 5); return this; }
    public CustomStar radius(float radius)     { this.radius = clamp(radius, MIN_RADIUS, MAX_RADIUS); return this; }
    /**
     * The int is clamped as a float and then rounded back.
     */
    public CustomStar hole(int hole)           { this.hole = Math.round(clamp(hole, MIN_HOLE, MAX_HOLE)); return this; }
    public CustomStar distance(double distance){ this.distance = clamp(distance, MIN_DISTANCE, MAX_DISTANCE); return this; }
    public CustomStar on(boolean on)           { this.on = on; return this; }

    /**
     * A null, near-zero or near-horizontal direction (normalised y at or below 0.02) is refused
     * and leaves the stored direction unchanged.
     */
    public boolean aim(Vec3 aim) {
        if (aim == null || aim.lengthSqr() < 1.0e-6) return false;
        Vec3 d = aim.normalize();
        if (d.y <= 0.02) return false;
        this.x = d.x; this.y = d.y; this.z = d.z;
        return true;
    }

    public String distanceText() {
        if (this.distance < 0.01) return String.format(Locale.ROOT, "%.3f light years", this.distance);
        // For example, 4.24 gives "4.24 light years", and 12345.6 gives "12,346 light years" with
        // grouping.
        if (this.distance < 10.0) return String.format(Locale.ROOT, "%.2f light years", this.distance);
        return String.format(Locale.ROOT, "%,.0f light years", this.distance);
    }

    public String typeText() {
        return CLASS_TYPE[this.clazz][stage()];
    }

    /**
     * Luminosity is suns squared times (T/Tsun)^4. The absolute magnitude is 4.74 − 2.5·log10 L −
     * correction, and the apparent magnitude adds 5·log10(parsecs) − 5. For the default G star at
     * 4.24 ly: L≈1.0195, absolute ≈4.789, parsecs ≈1.300, apparent ≈0.36.
     */
    public double magnitude() {
        double lum = (double) this.suns * this.suns * Math.pow(CLASS_KELVIN[this.clazz] / SUN_KELVIN, 4.0);
        double absolute = SUN_BOLOMETRIC - 2.5 * Math.log10(Math.max(lum, 1.0e-12)) - CLASS_CORRECTION[this.clazz];
        return absolute + 5.0 * Math.log10(Math.max(this.distance / PARSEC_LIGHT_YEARS, 1.0e-6)) - 5.0;
    }

    /**
     * Maps magnitude linearly onto 0..1: 6.5 or fainter gives 0 and −1.5 or brighter gives 1.
     * Magnitude 0.36 gives 0.7675.
     */
    public static double seen(double magnitude) {
        return Math.max(0.0, Math.min(1.0, (6.5 - magnitude) / 8.0));
    }

    /**
     * The result ranges from 0.52 to 1.0; magnitude 0.36 gives about 0.888.
     */
    public static float glowOf(double magnitude) {
        return (float) (0.52 + 0.48 * seen(magnitude));
    }

    /**
     * The result is in degrees, 0.4 to 0.5, because angular() converts it to radians.
     */
    public static double widthOf(double magnitude) {
        return 0.4 + 0.1 * seen(magnitude);
    }

    /**
     * Uses Rec. 709 luma weights; the boost is 1/sqrt(luma), with luma floored at 0.25 and the
     * result capped at 1.45. For M's 0xFF7040, luma ≈0.545 and the lift ≈1.355.
     */
    public static float lift(int rgb) {
        double luma = 0.2126 * ((rgb >> 16 & 0xFF) / 255.0)
                + 0.7152 * ((rgb >> 8 & 0xFF) / 255.0)
                + 0.0722 * ((rgb & 0xFF) / 255.0);
        return (float) Math.min(1.45, 1.0 / Math.sqrt(Math.max(0.25, luma)));
    }

    /**
     * For the default G star, 0.888 × lift(0xFFF0C0) ≈ 0.888 × 1.031 gives about 0.916, under the
     * cap of 1.
     */
    public float glow() {
        return (float) Math.min(1.0, glowOf(magnitude()) * lift(colour()));
    }

    public double angular() {
        return Math.toRadians(widthOf(magnitude()));
    }

    public String spectrumText() {
        return CLASS_LETTER[this.clazz] + " \u00b7 " + typeText();
    }

    public int colour() { return CLASS_RGB[this.clazz]; }

    public String sizeText() { return sunsText(this.suns); }

    /**
     * Values within 0.005 of a whole number print grouped with no decimals. Otherwise the result
     * has two decimals below 10, one decimal below 1000, and is grouped beyond that. "Sun" is
     * singular only near 1, so 1.71 gives "1.71 Suns across" and 1.0 gives "1 Sun across".
     */
    public static String sunsText(float suns) {
        String number;
        if (Math.abs(suns - Math.rint(suns)) < 0.005f) number = String.format(Locale.ROOT, "%,.0f", suns);
        else if (suns < 10f) number = String.format(Locale.ROOT, "%.2f", suns);
        else if (suns < 1000f) number = String.format(Locale.ROOT, "%.1f", suns);
        else number = String.format(Locale.ROOT, "%,.0f", suns);
        return number + (Math.abs(suns - 1f) < 0.005f ? " Sun across" : " Suns across");
    }

    /**
     * Re-applies every setter rule straight to the fields, trims edge spaces and hyphens from the
     * name, and falls back to "CUSTOM STAR" when nothing remains.
     */
    public CustomStar normalise() {
        this.id = this.id != null && this.id.length() >= 4 && this.id.length() <= 16 ? this.id : mint();
        this.name = trim(clean(this.name == null ? "CUSTOM STAR" : this.name));
        if (this.name.isEmpty()) this.name = "CUSTOM STAR";
        // clazz must be wrapped before the next line so that CLASS_SUNS[this.clazz] is in range.
        this.clazz  = wrap(this.clazz, CLASS_LETTER.length);
        // The isFinite check is needed because Math.min and Math.max pass NaN through, so clamp
        // alone would keep a NaN size.
        this.suns   = Float.isFinite(this.suns) ? clamp(this.suns, MIN_SUNS, MAX_SUNS) : CLASS_SUNS[this.clazz];
        this.nebula = wrap(this.nebula, 5);
        this.radius = clamp(this.radius, MIN_RADIUS, MAX_RADIUS);
        this.hole   = Math.round(clamp(this.hole, MIN_HOLE, MAX_HOLE));
        this.distance = clamp(this.distance, MIN_DISTANCE, MAX_DISTANCE);
        double len = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        // A direction that is near zero or not above y 0.02 is zeroed, so placed() becomes false;
        // otherwise it is rescaled to unit length.
        if (len < 1.0e-6 || this.y <= 0.02) {
            this.x = 0; this.y = 0; this.z = 0;
        } else {
            this.x /= len; this.y /= len; this.z /= len;
        }
        return this;
    }

    private static String trim(String s) {
        int a = 0;
        int b = s.length();
        while (a < b && (s.charAt(a) == ' ' || s.charAt(a) == '-')) a++;
        while (b > a && (s.charAt(b - 1) == ' ' || s.charAt(b - 1) == '-')) b--;
        return s.substring(a, b);
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up: wrap(-1, 5)
     * is 4.
     */
    private static int wrap(int value, int length) {
        int wrapped = value % length;
        return wrapped < 0 ? wrapped + length : wrapped;
    }

    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
}
