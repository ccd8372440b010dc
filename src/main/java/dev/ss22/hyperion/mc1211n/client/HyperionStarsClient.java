/*
 * Holds the client-side state behind the star map and answers the HUD's per-frame questions:
 * should the map be up, how strongly does it fade in by day or night, and which star is locked and
 * how much of that lock remains. A lock is a static index plus the game time it was set, so
 * lockLeft counts down from the moment lock is called. showing and why test the same conditions in
 * the same order and must change together.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.HyperionStars;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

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
        ClientLevel level = Minecraft.getInstance().level;
        // Without a level the lock time is 0.
        lockedAt = level == null ? 0L : level.getGameTime();
    }
    public static int locked() { return locked; }

    /**
     * How much of the lock is left: 1.0 at the moment of the click, 0.0 after
     * 400 ticks.
     */
    public static float lockLeft(float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (locked < 0 || level == null) return 0f;
        // 100 ticks after locking gives 0.75.
        double elapsed = (double) level.getGameTime() + partialTick - lockedAt;
        return (float) Math.max(0, Math.min(1, 1 - elapsed / 400.0));
    }

    /** Is the player holding SS-22 as the selected skill? */
    public static boolean holding() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        // Any linkage or runtime failure while asking the skill library counts as not holding.
        try {
            SkillSet ours = SkillSet.of(HyperionSkill.INSTANCE);
            if (ours == null || !SkillHolder.holds(mc.player, ours)) return false;
            return ClientSkills.selected(ours) == HyperionSkill.INSTANCE;
        } catch (LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /** True when the map should be up at all this frame. */
    public static boolean showing() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return false;
        if (level.dimension() != Level.OVERWORLD) return false;
        if (level.isRaining()) return false;
        if (!holding()) return false;
        // a running strike owns the screen
        if (!HyperionFx.ACTIVE.isEmpty()) return false;
        if (HyperionFilm.filming()) return false;
        return true;
    }

    /** 0..1, by day or by night strength, dimmed by rain. */
    public static float strength(float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return 0f;
        // Drops toward 0 as the level value read here rises toward 1, which scales both day and night
        // strength.
        float sky = 1f - level.getRainLevel(partialTick);
        boolean daytime = HyperionStars.day(level.getDayTime());
        return (daytime ? day(partialTick) : night(partialTick)) * sky;
    }

    private static double sunHeight(float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? 0D : HyperionStars.sunDirection((double) level.getDayTime() + partialTick).y;
    }

    /** Day strength, easing in as the sun rises past the horizon. */
    public static float day(float partialTick) {
        if (Minecraft.getInstance().level == null) return 0f;
        // Sun height −0.05 gives 0, 0.10 gives 1, and 0 gives about 0.33.
        return (float) Math.max(0, Math.min(1, (sunHeight(partialTick) + 0.05) / 0.15));
    }

    public static float night(float partialTick) {
        if (Minecraft.getInstance().level == null) return 0f;
        // Sun height 0.02 gives 0, −0.20 gives 1, and −0.09 gives 0.5; between −0.05 and 0.02 both
        // curves are nonzero, and strength picks one through HyperionStars.day.
        return (float) Math.max(0, Math.min(1, (0.02 - sunHeight(partialTick)) / 0.22));
    }

    /**
     * lockedAt is left as it is; lockLeft returns 0 anyway while nothing is locked.
     */
    public static void forget() { locked = -1; }
}
