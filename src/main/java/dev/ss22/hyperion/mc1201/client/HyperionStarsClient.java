/*
 * Holds the client-side state behind the star map and answers the HUD's per-frame questions:
 * should the map be up, how strongly does it fade in by day or night, and which star is locked and
 * how much of that lock remains. A lock is a static index plus the game time it was set, so
 * lockLeft counts down from the moment lock is called. showing and why test the same conditions in
 * the same order and must change together.
 */
package dev.ss22.hyperion.mc1201.client;

import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.HyperionStars;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only state for the star map: whether it is up, how strongly, and
 * which star is locked.
 */
public final class HyperionStarsClient {
  private HyperionStarsClient() {}

  /** The star you pinned, or -1. */
  private static int locked = -1;
  /** When you pinned it, in game ticks. */
  private static long lockedAt;

  public static void lock(int index) { lock(index, ""); }

  /** Pin by index for stock stars, and by {@code id} for a custom star. */
  public static void lock(int index, String id) {
    // An index outside ALL falls back to -1.
    locked = index >= 0 && index < HyperionStars.ALL.size() ? index : -1;
    // A non-empty id replaces the index entirely; if no custom star has that id, nothing is
    // locked.
    if (id != null && !id.isEmpty()) {
      locked = -1;
      for (int i = 0; i < HyperionStars.ALL.size(); i++) {
        HyperionStars.Star star = HyperionStars.ALL.get(i);
        if (star.custom() && id.equals(star.id())) { locked = i; break; }
      }
    }
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    // Without a level the lock time is 0.
    lockedAt = level == null ? 0L : level.m_46467_();
  }
  public static int locked() { return locked; }

  /**
   * How much of the lock is left: 1.0 at the moment of the click, 0.0 after
   * 400 ticks.
   */
  public static float lockLeft(float partialTick) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    if (locked < 0 || level == null) return 0f;
    // 100 ticks after locking gives 0.75.
    double elapsed = (double) level.m_46467_() + partialTick - lockedAt;
    return (float) Math.max(0, Math.min(1, 1 - elapsed / 400.0));
  }

  /** Is the player holding SS-22 as the selected skill? */
  public static boolean holding() {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null) return false;
    // Any linkage or runtime failure while asking the skill library counts as not holding.
    try {
      SkillSet ours = SkillSet.of(HyperionSkill.INSTANCE);
      if (ours == null || !SkillHolder.holds(mc.f_91074_, ours)) return false;
      return ClientSkills.selected(ours) == HyperionSkill.INSTANCE;
    } catch (LinkageError | RuntimeException ignored) {
      return false;
    }
  }

  /** True when the map should be up at all this frame. */
  public static boolean showing() {
    Minecraft mc = Minecraft.m_91087_();
    ClientLevel level = mc.f_91073_;
    if (level == null) return false;
    if (level.m_46472_() != Level.f_46428_) return false;
    if (level.m_46471_()) return false;
    if (!holding()) return false;
    // a running strike owns the screen
    if (!HyperionFx.ACTIVE.isEmpty()) return false;
    if (HyperionFilm.filming()) return false;
    return true;
  }

  /** 0..1, by day or by night strength, dimmed by rain. */
  public static float strength(float partialTick) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    if (level == null) return 0f;
    // Drops toward 0 as the level value read here rises toward 1, which scales both day and night
    // strength.
    float sky = 1f - level.m_46722_(partialTick);
    boolean daytime = HyperionStars.day(level.m_46468_());
    return (daytime ? day(partialTick) : night(partialTick)) * sky;
  }

  private static double sunHeight(float partialTick) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    return level == null ? 0D : HyperionStars.sunDirection((double) level.m_46468_() + partialTick).f_82480_;
  }

  /** Day strength, easing in as the sun rises past the horizon. */
  public static float day(float partialTick) {
    if (Minecraft.m_91087_().f_91073_ == null) return 0f;
    // Sun height −0.05 gives 0, 0.10 gives 1, and 0 gives about 0.33.
    return (float) Math.max(0, Math.min(1, (sunHeight(partialTick) + 0.05) / 0.15));
  }

  public static float night(float partialTick) {
    if (Minecraft.m_91087_().f_91073_ == null) return 0f;
    // Sun height 0.02 gives 0, −0.20 gives 1, and −0.09 gives 0.5; between −0.05 and 0.02 both
    // curves are nonzero, and strength picks one through HyperionStars.day.
    return (float) Math.max(0, Math.min(1, (0.02 - sunHeight(partialTick)) / 0.22));
  }

  /** A human answer to "why is this not on?". */
  public static String why() {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    if (level == null) return "no level";
    if (level.m_46472_() != Level.f_46428_) return "not the overworld";
    if (level.m_46471_()) return "raining here";
    if (!holding()) return "SS-22 is not the selected skill in hand";
    if (!HyperionFx.ACTIVE.isEmpty()) return "a strike is running";
    if (HyperionFilm.filming()) return "a film is on screen";
    return "up";
  }

  /** Where a star is in the sky at the current game time. */
  public static Vec3 direction(int index) {
    ClientLevel level = Minecraft.m_91087_().f_91073_;
    // Without a level, positions are taken at time 0.
    return HyperionStars.direction(index, level == null ? 0D : level.m_46468_());
  }

  /**
   * lockedAt is left as it is; lockLeft returns 0 anyway while nothing is locked.
   */
  public static void forget() { locked = -1; }
}
