/*
 * Models one user-built star as mutable fields with chainable setters that clamp or wrap each
 * value, plus display values derived on demand. The class index picks colour, temperature,
 * magnitude correction and the stage ladder, and stage() finds the rung nearest the size, which in
 * turn picks the catalogue type text. magnitude() combines size, class and distance, and seen()
 * turns it into a 0..1 visibility that feeds glow and apparent width. Names pass through clean()
 * on every set, while check() is a separate and stricter test. normalise() repairs every field in
 * one pass, in an order where the class is fixed before the size fallback reads it.
 */
package dev.ss22.hyperion.mc1201;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/**
 * A star you built for yourself in the menu.
 *
 * <p>Holds every knob the menu edits: id, name, spectral class, size in Suns, radius, nebula,
 * crater size, distance, whether it is switched on, and the direction toward it in the sky. The
 * setters clamp or wrap their input into range, and {@link #normalise} does the same for every
 * field at once.
 */
public final class CustomStar {

  /** Catalogue-name ceiling. Single line, space-separated words. */
  public static final int MAX_NAME = 16;

  /** Radius bounds in blocks. */
  public static final float MIN_RADIUS = 1f, MAX_RADIUS = 1000f;

  /** Crater bounds, 0..100. */
  public static final int MIN_HOLE = 0, MAX_HOLE = 100;

  /** Nearest distance a star is filed at, in light years. */
  public static final double MIN_DISTANCE = 0.01;

  /** Furthest distance a star is filed at, in light years. */
  public static final double MAX_DISTANCE = 1_000_000;

  /** Size bounds in Suns. */
  public static final float MIN_SUNS = 0, MAX_SUNS = 5000;

  // --- the spectral classes, hottest (bluest) last ----------------------------------------------

  /** Flame colour of each class from coolest to hottest, as packed RGB. */
  public static final int[] CLASS_RGB = {
    0xFF7040, // M, 3200K
    0xFFA860, // K, 4500K
    0xFFF0C0, // G, 5800K
    0xDCEBFF, // A, 9000K
    0x9AC4FF, // O, 35000K
  };

  /** Surface temperature each class is drawn at, in kelvin. */
  public static final double[] CLASS_KELVIN = {3200, 4500, 5800, 9000, 35000};

  /** The Sun's surface temperature, in kelvin. */
  public static final double SUN_KELVIN = 5772;

  /** Absolute bolometric magnitude of the Sun. */
  public static final double SUN_BOLOMETRIC = 4.74;

  /** Bolometric correction per class, in magnitudes. */
  public static final double[] CLASS_CORRECTION = {-1.5, -0.4, -0.07, 0, -3.0};

  /** Light years in the parsec these magnitudes are defined on. */
  public static final double PARSEC_LIGHT_YEARS = 3.2616;

  /** The default size each class opens at, in Suns. */
  public static final float[] CLASS_SUNS = {0.15f, 0.86f, 1f, 1.71f, 20f};

  /** Band letters from coolest to hottest. Indexes 1:1 with {@link #CLASS_RGB}. */
  public static final String[] CLASS_LETTER = {"M", "K", "G", "A", "O"};

  /** Stage numerals from dwarf to supergiant. */
  public static final String[] STAGE_LETTER = {"V", "IV", "III", "II", "I"};

  /** Sun-sizes a star of each class sits at for each stage, dwarf, subgiant, giant, bright, super. */
  private static final float[][] CLASS_STAGE_SUNS = {
    {0.35f, 1f, 45f, 200f, 900f},
    {0.70f, 2.5f, 20f, 120f, 600f},
    {1f, 2.5f, 10f, 70f, 250f},
    {1.6f, 3f, 5f, 40f, 200f},
    {9f, 10.5f, 13f, 17f, 22f},
  };

  /** Catalogue type for each class and stage, dwarf through supergiant. */
  private static final String[][] CLASS_TYPE = {
    {"RED DWARF", "RED SUBGIANT", "RED GIANT", "RED BRIGHT GIANT", "RED SUPERGIANT"},
    {"ORANGE DWARF", "ORANGE SUBGIANT", "ORANGE GIANT", "ORANGE BRIGHT GIANT", "ORANGE SUPERGIANT"},
    {"YELLOW DWARF", "YELLOW SUBGIANT", "YELLOW GIANT", "YELLOW BRIGHT GIANT", "YELLOW SUPERGIANT"},
    {"WHITE MAIN SEQUENCE", "WHITE SUBGIANT", "WHITE GIANT", "WHITE BRIGHT GIANT", "WHITE SUPERGIANT"},
    {"BLUE MAIN SEQUENCE", "BLUE SUBGIANT", "BLUE GIANT", "BLUE BRIGHT GIANT", "BLUE SUPERGIANT"},
  };

  /** Unique id; 4..16 chars, preserved across edits. */
  private String id;

  /** Star name; at most {@value #MAX_NAME} chars. */
  private String name;

  /** 0..4 index into {@link #CLASS_RGB}. */
  private int clazz;

  /** Size, {@link #MIN_SUNS}..{@link #MAX_SUNS} Suns. */
  private float suns;

  /** Radius in blocks, {@link #MIN_RADIUS}..{@link #MAX_RADIUS}. */
  private float radius;

  /** 0..4 nebula index. */
  private int nebula;

  /** Crater size, 0..100. */
  private int hole;

  /** Distance in light years. */
  private double distance;

  /** Whether this star is switched on. */
  private boolean on;

  /** Unit direction toward the star in the sky, or zero while unplaced. */
  private double x, y, z;

  /** New star with every knob at its default: a G class star, unplaced. */
  public CustomStar() {
    this.id = mint();
    this.name = "CUSTOM STAR";
    this.clazz = 2;
    // The size comes from CLASS_SUNS at the same index as the class, so the first clazz() call
    // sees it as the default and moves it along with the class.
    this.suns = CLASS_SUNS[2];
    this.radius = 56f;
    this.nebula = 2;
    this.hole = 10;
    this.distance = 4.24;
    this.on = true;
    // An all-zero direction means unplaced: placed() is false and direction() points straight up.
    this.x = this.y = this.z = 0.0;
  }

  /** Exact copy of {@code o}. */
  public CustomStar(CustomStar o) {
    // Copies every field including the id, so an edited copy keeps the id of the star it came
    // from; no setter runs, so nothing is clamped again.
    this.id = o.id;
    this.name = o.name;
    this.clazz = o.clazz;
    this.suns = o.suns;
    this.radius = o.radius;
    this.nebula = o.nebula;
    this.hole = o.hole;
    this.distance = o.distance;
    this.on = o.on;
    this.x = o.x;
    this.y = o.y;
    this.z = o.z;
  }

  public String id() { return id; }
  public String name() { return name; }
  public int clazz() { return clazz; }
  public float suns() { return suns; }
  public float radius() { return radius; }
  public int nebula() { return nebula; }
  public int hole() { return hole; }
  public double distance() { return distance; }
  public boolean on() { return on; }

  /** Whether a direction above the horizon has been recorded for this star. */
  public boolean placed() { return this.y > 0.02; }

  /** The direction toward the star, or straight up when none is recorded. */
  public Vec3 direction() {
    // A stored vector within the 1e-6 threshold of zero, as the constructor or normalise() leaves
    // it, gives straight up instead.
    Vec3 v = new Vec3(this.x, this.y, this.z);
    return v.m_82556_() < 1e-6 ? new Vec3(0, 1, 0) : v.m_82541_();
  }

  // --- name validation + mint -------------------------------------------------------------------

  /** Whether {@link #check} finds nothing wrong with the name. */
  public static boolean legal(String name) {
    // Applies the name rules of check(), not the 4..16 length rule that the id setter uses.
    return check(name) == null;
  }

  /**
   * Why the name will not do, as a lang key, or {@code null} if it will do.
   */
  public static String check(String raw) {
    // Null and empty share the empty key. Examples: "RIGEL 7" passes; "rigel" fails with the chars
    // key because only uppercase A..Z is accepted; "A  B" fails with gap; "-AB" fails with edge;
    // "123" passes every character test but fails at the end with the empty key because it has no
    // letter.
    if (raw == null) return "ss22.hyperion.custom.err.name.empty";
    if (raw.isEmpty()) return "ss22.hyperion.custom.err.name.empty";
    if (raw.length() > MAX_NAME) return "ss22.hyperion.custom.err.name.long";
    // No space or hyphen at either end.
    if (space(raw.charAt(0)) || space(raw.charAt(raw.length() - 1))
        || hyphen(raw.charAt(0)) || hyphen(raw.charAt(raw.length() - 1))) {
      return "ss22.hyperion.custom.err.name.edge";
    }
    // last remembers whether the previous character was a plain space, and is 0 otherwise; only
    // that state matters for the gap rule.
    char last = 0;
    boolean lettered = false;
    for (int i = 0; i < raw.length(); i++) {
      char c = raw.charAt(i);
      // A hyphen resets last, so "A - B" is legal because its two spaces are never adjacent; runs
      // of hyphens are not limited.
      if (hyphen(c)) {
        last = 0;
        continue;
      }
      if (c == ' ') {
        // Two spaces in a row are a gap.
        if (last == ' ') return "ss22.hyperion.custom.err.name.gap";
        last = ' ';
        continue;
      }
      last = 0;
      // Digits are allowed but do not set lettered; any other character, including lowercase and a
      // non-breaking space inside the name, ends the check with the chars key.
      if (c >= 'A' && c <= 'Z') lettered = true;
      else if (c >= '0' && c <= '9') {}
      else return "ss22.hyperion.custom.err.name.chars";
    }
    // A name needs at least one letter.
    if (!lettered) return "ss22.hyperion.custom.err.name.empty";
    return null;
  }

  private static boolean hyphen(char c) {
    return c == '-';
  }

  /** A regular or a non-breaking space. */
  private static boolean space(char c) {
    return c == ' ' || c == '\u00A0';
  }

  /**
   * Squash typing into uppercase letters, digits, hyphens and single spaces between words, at most
   * {@value #MAX_NAME} chars. Anything else is dropped.
   */
  public static String clean(String raw) {
    // Null gives an empty string, which check() would reject.
    if (raw == null) return "";
    StringBuilder sb = new StringBuilder(raw.length());
    // The cap counts output characters, so dropped characters do not use up the 16, and input past
    // the 16th kept character is ignored.
    for (int i = 0; i < raw.length() && sb.length() < MAX_NAME; i++) {
      char c = raw.charAt(i);
      // A non-breaking space becomes a plain space first, so it collapses with its neighbours the
      // same way.
      if (space(c)) c = ' ';
      char u = Character.toUpperCase(c);
      // Example: "  hi,  there!" gives "HI THERE": leading spaces are skipped while the builder is
      // empty, the double space becomes one, and the comma and "!" are dropped. A trailing space
      // or an edge hyphen can survive; normalise() removes those with trim().
      if ((u >= 'A' && u <= 'Z') || (u >= '0' && u <= '9') || u == '-') sb.append(u);
      else if (u == ' ' && sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
    }
    return sb.toString();
  }

  /** Set the id; one outside 4..16 chars is replaced by a fresh one. */
  public CustomStar id(String id) { this.id = (id == null || id.length() < 4 || id.length() > MAX_NAME) ? mint() : id; return this; }

  /** A random eight-character id. */
  public static String mint() {
    // The first eight characters of a random UUID's text form are the hex digits before its first
    // hyphen, which fits the 4..16 id range.
    return UUID.randomUUID().toString().substring(0, 8);
  }
  /**
   * The name is only cleaned, not trimmed or checked, so it may be empty or end in a space until
   * normalise() runs.
   */
  public CustomStar name(String name) { this.name = clean(name); return this; }

  /**
   * Fix the class. The size follows it when it still sits at the current class's default, so a
   * size the commander already set survives the class change.
   */
  public CustomStar clazz(int c) {
    // wrap turns any int into a valid index, e.g. -1 becomes 4 and 5 becomes 0.
    int to = wrap(c, CLASS_LETTER.length);
    // This must compare against the old class before clazz is reassigned. Example: a G star at its
    // default 1 Sun switched to O becomes 20 Suns, while a G star set to 3 Suns stays at 3. The
    // 0.005 tolerance absorbs float error.
    if (Math.abs(this.suns - CLASS_SUNS[this.clazz]) < 0.005f) this.suns = CLASS_SUNS[to];
    this.clazz = to;
    return this;
  }

  /** Set the size, clamped to {@link #MIN_SUNS}..{@link #MAX_SUNS}. */
  public CustomStar suns(float v) { this.suns = clamp(v, MIN_SUNS, MAX_SUNS); return this; }

  /**
   * The stage on this class's ladder whose size is nearest to {@link #suns}, by logarithmic
   * distance.
   */
  public int stage() {
    float[] bands = CLASS_STAGE_SUNS[clazz];
    // A size of 0 is allowed, so the 1e-4 floor keeps log10 finite; such a star lands on stage 0.
    double have = Math.log10(Math.max(suns, 1e-4));
    int best = 0;
    double least = Double.MAX_VALUE;
    for (int s = 0; s < bands.length; s++) {
      // Comparing logarithms measures ratios, so the nearest rung is the closest by factor.
      // Example for G: 3 Suns gives log 0.477, which is 0.079 from 2.5 and 0.523 from 10, so stage
      // 1 (subgiant). Strict < sends ties to the smaller stage.
      double d = Math.abs(have - Math.log10(bands[s]));
      if (d < least) {
        least = d;
        best = s;
      }
    }
    return best;
  }

  /** Set the nebula, wrapped into 0..4. */
  public CustomStar nebula(int n) { this.nebula = wrap(n, 5); return this; }

  /** Set the radius in blocks, clamped to {@link #MIN_RADIUS}..{@link #MAX_RADIUS}. */
  public CustomStar radius(float r) { this.radius = clamp(r, MIN_RADIUS, MAX_RADIUS); return this; }

  /** Set the crater size, clamped to {@link #MIN_HOLE}..{@link #MAX_HOLE}. */
  public CustomStar hole(int h) { this.hole = Math.round(clamp(h, MIN_HOLE, MAX_HOLE)); return this; }

  /** Set the distance in light years, clamped to {@link #MIN_DISTANCE}..{@link #MAX_DISTANCE}. */
  public CustomStar distance(double d) { this.distance = clamp(d, MIN_DISTANCE, MAX_DISTANCE); return this; }

  /** Switch the star on or off. */
  public CustomStar on(boolean on) { this.on = on; return this; }

  /**
   * Record the direction toward this star.
   *
   * @return {@code false} for a null or zero vector, or one that does not point above the horizon
   */
  public boolean aim(Vec3 v) {
    // Rejects a null or near-zero vector before rescaling it; on any false return the previously
    // stored direction is left as it was.
    if (v == null || v.m_82556_() < 1e-6) return false;
    v = v.m_82541_();
    // The 0.02 floor is the one placed() uses, so a true return always leaves the star placed.
    if (v.f_82480_ <= 0.02) return false;
    this.x = v.f_82479_;
    this.y = v.f_82480_;
    this.z = v.f_82481_;
    return true;
  }

  /** Three decimals under 0.01 light years, two under ten, none above. */
  public String distanceText() {
    // Locale.ROOT keeps a dot as the decimal mark and a comma for grouping whatever the player's
    // locale. Example: 4.24 gives "4.24 light years" and 12345.6 gives "12,346 light years".
    if (distance < 0.01) return String.format(Locale.ROOT, "%.3f light years", distance);
    if (distance < 10) return String.format(Locale.ROOT, "%.2f light years", distance);
    return String.format(Locale.ROOT, "%,.0f light years", distance);
  }

  // --- computed display -------------------------------------------------------------------------

  /**
   * Apparent magnitude of this star from its distance: the Sun's bolometric magnitude, shifted by
   * size and temperature relative to the Sun, corrected per class, plus the distance modulus.
   */
  public double magnitude() {
    // Worked for the default star (G, 1 Sun, 4.24 light years): (5800/5772)^4 is about 1.0195, so
    // the size and temperature term is about -0.021; subtracting the -0.07 correction adds 0.07;
    // 4.24 / 3.2616 is about 1.30 parsecs, giving 5·log10 of about 0.570 minus 5. The total is
    // about 0.36. A negative correction raises the result, i.e. makes it dimmer. The 1e-12 floor
    // keeps a 0-Sun star finite, about 30 magnitudes dimmer than a 1-Sun one.
    return SUN_BOLOMETRIC
        - 2.5 * Math.log10(Math.max(Math.pow(suns, 2.0) * Math.pow(CLASS_KELVIN[clazz] / SUN_KELVIN, 4), 1e-12))
        - CLASS_CORRECTION[clazz] + 5 * Math.log10(Math.max(this.distance / PARSEC_LIGHT_YEARS, 1e-6)) - 5;
  }

  /**
   * How visible a star of this magnitude is: 0 at magnitude 6.5 or dimmer, rising to 1 at
   * magnitude -1.5 or brighter.
   */
  public static double seen(double mag) {
    // Linear between the two ends: magnitude 2.5 gives 0.5, and the default star's 0.36 gives
    // about 0.77.
    return Math.max(0, Math.min(1, (6.5 - mag) / 8.0));
  }

  /** Glow by magnitude, 0.52..1. */
  public static float glowOf(double mag) {
    // The default star's visibility of 0.77 gives a glow of about 0.89 before lift.
    return (float) (0.52 + 0.48 * seen(mag));
  }

  /** Apparent width in degrees by magnitude, 0.4..0.5. */
  public static double widthOf(double mag) {
    // About 0.477 degrees for the default star.
    return 0.40 + 0.10 * seen(mag);
  }

  /**
   * Boost for a colour by its Rec.709 luminance, so darker colours read as bright as lighter ones;
   * capped at 1.45.
   */
  public static float lift(int rgb) {
    double luma = 0.2126 * (((rgb >> 16) & 0xFF) / 255.0) + 0.7152 * (((rgb >> 8) & 0xFF) / 255.0)
        + 0.0722 * ((rgb & 0xFF) / 255.0);
    // 1/sqrt(luma) brightens darker colours; luma is floored at 0.25, which would give 2, so the
    // 1.45 cap is what bounds the result. White, with luma 1, gives 1, so the lift never drops
    // below 1.
    return (float) Math.min(1.45, 1.0 / Math.sqrt(Math.max(0.25, luma)));
  }

  /** The flame's glow: the magnitude's glow lifted for the class colour, capped at 1. */
  public float glow() {
    // Glow and lift multiply, so the product can pass 1 before the cap; the default star's 0.89
    // reaches it with any lift of about 1.13 or more.
    return (float) Math.min(1.0, glowOf(magnitude()) * lift(colour()));
  }

  /** Apparent width in radians; see {@link #widthOf}. */
  public double angular() {
    // About 0.0083 radians for the default star.
    return Math.toRadians(widthOf(magnitude()));
  }

  /** {@code "G · YELLOW DWARF"}. */
  public String spectrumText() {
    // The type part depends on stage(), so it changes with the size as well as with the class.
    return CLASS_LETTER[clazz] + " · " + typeText();
  }

  /** Packed RGB of the selected class. */
  public int colour() {
    return CLASS_RGB[clazz];
  }

  /** {@code "0.92 Suns across"} / {@code "7 Suns across"} / {@code "180.5 Suns across"}. */
  public String sizeText() {
    return sunsText(suns);
  }

  /**
   * Whole numbers without decimals, otherwise two decimals under ten, one under a thousand and
   * none above.
   */
  public static String sunsText(float s) {
    String n;
    // A value within 0.005 of a whole number prints whole with grouping, e.g. 6.996 as "7" and
    // 5000 as "5,000"; otherwise 0.92 keeps two decimals, 180.5 one, and 2500.4 prints as "2,500".
    if (Math.abs(s - Math.rint(s)) < 0.005f) n = String.format(Locale.ROOT, "%,.0f", s);
    else if (s < 10) n = String.format(Locale.ROOT, "%.2f", s);
    else if (s < 1000) n = String.format(Locale.ROOT, "%.1f", s);
    else n = String.format(Locale.ROOT, "%,.0f", s);
    // Only a size within 0.005 of 1 takes the singular "Sun".
    return n + (Math.abs(s - 1f) < 0.005f ? " Sun across" : " Suns across");
  }

  /** The catalogue type for {@link #clazz} and the {@link #stage} its size sits in. */
  public String typeText() {
    // clazz is only ever set to 0..4 and stage() returns an index into a five-entry row, so the
    // lookup stays in range.
    return CLASS_TYPE[clazz][stage()];
  }

  // --- validation -------------------------------------------------------------------------------

  /** Force every field back inside its legal range and normalise the direction. */
  public CustomStar normalise() {
    // Same 4..16 rule as the id setter; a bad id is replaced with a fresh one, not repaired.
    this.id = (this.id == null || this.id.length() < 4 || this.id.length() > MAX_NAME) ? mint() : this.id;
    // clean() can leave edge spaces or hyphens, so trim() follows; if nothing is left, the default
    // name comes back.
    this.name = trim(clean(this.name == null ? "CUSTOM STAR" : this.name));
    if (this.name.isEmpty()) this.name = "CUSTOM STAR";
    // The class is wrapped before the size line, which indexes CLASS_SUNS by it.
    this.clazz = wrap(this.clazz, CLASS_LETTER.length);
    // A NaN or infinite size falls back to the class default rather than being clamped, since
    // clamp lets NaN through.
    this.suns = Float.isFinite(this.suns) ? clamp(this.suns, MIN_SUNS, MAX_SUNS) : CLASS_SUNS[this.clazz];
    this.nebula = wrap(this.nebula, 5);
    this.radius = clamp(this.radius, MIN_RADIUS, MAX_RADIUS);
    // The int is clamped as a float and rounded back; for a value already in range this changes
    // nothing.
    this.hole = Math.round(clamp(this.hole, MIN_HOLE, MAX_HOLE));
    this.distance = clamp(this.distance, MIN_DISTANCE, MAX_DISTANCE);
    // direction: a unit vector above the horizon, or zero (unplaced).
    double len = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    // The horizon test runs on the raw y before dividing, and a zeroed vector reads as unplaced.
    if (len < 1e-6 || this.y <= 0.02) { this.x = this.y = this.z = 0; }
    else { this.x /= len; this.y /= len; this.z /= len; }
    return this;
  }

  /** Strip leading and trailing spaces and hyphens. */
  private static String trim(String s) {
    // Example: "- AB -" becomes "AB"; a string of only spaces and hyphens becomes empty.
    int a = 0, b = s.length();
    while (a < b && (s.charAt(a) == ' ' || s.charAt(a) == '-')) a++;
    while (b > a && (s.charAt(b - 1) == ' ' || s.charAt(b - 1) == '-')) b--;
    return s.substring(a, b);
  }

  /**
   * Java's % keeps the sign of v, so a negative remainder is moved up by n: -7 with n 5 gives -2,
   * then 3.
   */
  private static int wrap(int v, int n) { int m = v % n; return m < 0 ? m + n : m; }

  /**
   * Math.min and Math.max pass NaN through, so clamp does not repair NaN.
   */
  private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }

  private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

}
