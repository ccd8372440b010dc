/*
 * Attaches the Hyperion skill to the largest visible skill set of the Shooting Star namespace,
 * keeps it attached, and supplies the world helpers that its casts use. install() joins once,
 * through SkillSet.extend() or, if that cannot be linked, by writing SkillSet's static maps and
 * skill list by reflection. It then sets installed, which installed(), skillIndex() and watch()
 * all read. watch() is called repeatedly and limits itself to one pass a second. The other helpers
 * aim, clear players out of a blast, lift and settle the caster, and route damage through an
 * ErasePolicy built from current Tuning.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.erase.ErasePolicy;
import cyou.rimuru.rimulib.mc1211.erase.Erasure;
import cyou.rimuru.rimulib.mc1211.skill.Skill;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;
import cyou.rimuru.rimulib.mc1211.skill.Tuning;

import dev.ss22.hyperion.mc1211n.client.HyperionGuard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Joins the Hyperion to the Shooting Star demo's Stellar Remote, and holds the positioning and
 * erasure helpers its casts share.
 */
public final class StarBridge {

    /**
     * The single Hyperion skill instance that every registry lookup and list check in this class
     * compares against by identity.
     */
    public static final HyperionSkill SKILL = HyperionSkill.INSTANCE;

    /** Namespace of the Shooting Star demo. */
    private static final String REMOTE = "shooting_star_demo";

    /** Routes casts from the remote to the Hyperion. */
    private static final SkillSet.Caster<Skill> CASTER = (player, skill, tuning) -> {
        // Every cast the remote forwards ignores the skill argument and goes to HyperionCasting,
        // with the remote's tuning wrapped as a CastTuning.
        return HyperionCasting.cast(player, CastTuning.of(tuning));
    };

    /**
     * Starts as "not attempted", and install() sets it to an empty string once the skill has
     * joined.
     */
    static String problem = "not attempted";

    /** When {@link #watch} last ran; it runs at most once a second. */
    private static long checkedAt;

    /**
     * Set only by install() and never cleared here, so a later watch() pass cannot turn it off.
     */
    private static boolean installed;

    private StarBridge() {
    }

    public static boolean installed() {
        return installed;
    }

    public static String problem() {
        return problem;
    }

    /** Our index in the remote's skill set, or {@code -1} if not installed. */
    public static int skillIndex() {
        // SkillSet.indexOf gives the key slot, which install() logs separately from the 1-based
        // position in the list. Before install() succeeds, this returns -1 without asking
        // SkillSet.
        return installed ? SkillSet.indexOf(SKILL) : -1;
    }

    /** Adds the Hyperion to the Stellar Remote. Does nothing if it is already there. */
    public static synchronized void install() throws ReflectiveOperationException {
        // synchronized plus this flag makes repeated or concurrent calls join at most once.
        if (installed) {
            return;
        }
        // If SkillSet already knows an owner for our skill (for example, an earlier extend call
        // reached the registry), the join is treated as done and nothing is added again.
        if (SkillSet.of(SKILL) != null) {
            installed = true;
            problem = "";
            return;
        }
        SkillSet remote = remote();
        // remote() already skips empty sets, so this guards against the chosen list having emptied
        // since then.
        if (remote.skills.isEmpty()) {
            throw new IllegalStateException("the Stellar Remote has no skills to join");
        }

        int index;
        try {
            // A NoSuchMethodError or NoClassDefFoundError here means extend() cannot be linked at
            // run time. Only those linkage errors fall back to append(). Any other exception from
            // extend() propagates to the caller.
            index = extend(remote);
        } catch (NoSuchMethodError | NoClassDefFoundError linkage) {
            // Without extend(), write SkillSet's registries directly.
            index = append(remote);
        }
        installed = true;
        problem = "";
        // Logs index + 1 as a 1-based skill number. For example, a skill appended after 8 others
        // has index 8 and is logged as #9.
        HyperionMod.LOG.info(
                "SS-22 Hyperion joined the Stellar Remote as skill #{} (key slot {}).",
                index + 1,
                SkillSet.indexOf(SKILL)
        );
    }

    /**
     * Restores any rows, and our own skill, missing from the remote's skill list.
     *
     * <p>Runs at most once a second; failures are reported through {@link HyperionGuard}.
     */
    public static void watch() {
        if (!installed || HyperionGuard.broken("remote")) {
            return;
        }
        long now = System.nanoTime();
        // nanoTime differences avoid wall-clock jumps. With checkedAt starting at 0, the first
        // call normally passes because nanoTime is usually far from 0.
        if (now - checkedAt < 1_000_000_000L) {
            return;
        }
        checkedAt = now;
        try {
            SkillSet remote = SkillSet.of(SKILL);
            if (remote == null) {
                return; // Not joined yet.
            }
            // Reads the private registry list (rows) and the exposed skill list (skills) of the
            // set that owns our skill. Both are looked up by name on every pass.
            Field rowsField = SkillSet.class.getDeclaredField("rows");
            Field skillsField = SkillSet.class.getDeclaredField("skills");
            rowsField.setAccessible(true);
            skillsField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Skill> rows = (List<Skill>) rowsField.get(remote);
            @SuppressWarnings("unchecked")
            List<Skill> skills = (List<Skill>) skillsField.get(remote);
            if (rows == null || skills == null) {
                return;
            }

            // Put back every row missing from the skill list.
            StringBuilder restored = new StringBuilder();
            // Builds the repaired list from the exposed list plus every registered row it lacks,
            // in row order. For example, if skills is [A, C] and rows is [A, B, C], the result is
            // [A, C, B].
            List<Skill> intact = new ArrayList<>(skills);
            for (Skill skill : rows) {
                if (!intact.contains(skill)) {
                    intact.add(skill);
                    restored.append(' ').append(skill.id());
                }
            }
            // And ours, if it is missing.
            if (!intact.contains(SKILL)) {
                intact.add(SKILL);
            }

            // No write happens when the exposed list holds exactly the registered rows and nothing
            // extra needs adding. In that case intact is just the unchanged skills.
            boolean sound = skills.size() == rows.size() && skills.containsAll(rows);
            if (sound && intact.size() == rows.size()) {
                return;
            }
            // Rewrites the registry list in place, so anyone holding a reference to it sees the
            // repair. The skills field then becomes a read-only view over that same list, so both
            // always agree afterwards.
            rows.clear();
            rows.addAll(intact);
            skillsField.set(remote, Collections.unmodifiableList(rows));
            HyperionMod.LOG.info(
                    "SS-22 Hyperion put the Stellar Remote's skill list back ({} skills{}).",
                    rows.size(),
                    restored.length() == 0 ? "" : ", keeping" + restored
            );
        } catch (Throwable t) {
            // Any failure, including reflection errors, is handed to HyperionGuard under the
            // "remote" key. That key's broken() check at the top then decides whether watch()
            // keeps trying.
            HyperionGuard.fail("remote", "the Stellar Remote's skill list", t);
        }
    }

    private static int extend(SkillSet remote) {
        remote.extend(new Skill[]{SKILL}, CASTER);
        // The position is read back from the public skill list after extend() has updated it.
        return remote.skills.indexOf(SKILL);
    }

    /**
     * Joins by writing {@code SkillSet}'s static registries and its skill list directly. The registry
     * entries are rolled back if the skill list cannot be written.
     */
    @SuppressWarnings("unchecked")
    private static int append(SkillSet remote) throws ReflectiveOperationException {
        // These three static maps are SkillSet's registries by namespace, by owner and by index.
        // All three must stay consistent with the skill list.
        Map<String, List<Skill>> byNamespace = (Map<String, List<Skill>>) staticField("BY_NAMESPACE");
        Map<Skill, SkillSet> owners = (Map<Skill, SkillSet>) staticField("OWNER");
        Map<Skill, Integer> indexes = (Map<Skill, Integer>) staticField("INDEX");

        Field skillsField = SkillSet.class.getDeclaredField("skills");
        skillsField.setAccessible(true);
        List<Skill> registry = byNamespace.get(remote.namespace());
        List<Skill> current = (List<Skill>) skillsField.get(remote);
        // Fails before any registry is touched if the namespace has no registry list or the set's
        // skill list is missing or empty.
        if (registry == null || current == null || current.isEmpty()) {
            throw new IllegalStateException("the Stellar Remote has no skills to join");
        }

        List<Skill> joined = new ArrayList<>(current);
        joined.add(SKILL);
        // The index is recorded before the append, so it equals our position in the namespace
        // list. For example, with 5 skills registered, INDEX maps SKILL to 5 and SKILL lands at
        // position 5.
        indexes.put(SKILL, registry.size());
        registry.add(SKILL);
        owners.put(SKILL, remote);
        try {
            // Written last; the registry entries are undone if this fails.
            skillsField.set(remote, joined);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Undoes the three registry writes in reverse, so a failed join leaves SkillSet as it
            // was and install() can be retried.
            registry.remove(SKILL);
            owners.remove(SKILL);
            indexes.remove(SKILL);
            throw e;
        }
        // Returns our position in the new skill list, which install() reports as the skill number.
        return joined.indexOf(SKILL);
    }

    /** The demo's largest visible skill set: the Stellar Remote. */
    private static SkillSet remote() {
        SkillSet picked = null;
        for (SkillSet set : SkillSet.all(REMOTE)) {
            // Hidden and empty sets are never candidates. Among the rest, a strictly larger size
            // wins, so on a tie the first set listed stays picked.
            if (set.hidden || set.skills.isEmpty()) {
                continue;
            }
            if (picked == null || set.skills.size() > picked.skills.size()) {
                picked = set;
            }
        }
        if (picked == null) {
            throw new IllegalStateException("The Shooting Star registered no Stellar Remote skills");
        }
        return picked;
    }

    private static Object staticField(String name) throws ReflectiveOperationException {
        Field field = SkillSet.class.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver reads a static field, which is why this is used only for SkillSet's
        // static registries.
        return field.get(null);
    }

    /** Tells the player on the action bar why a cast was refused. */
    public static void deny(ServerPlayer player, String why) {
        // The true flag sends the text to the action bar instead of the chat.
        player.displayClientMessage(Component.literal(why), true);
    }

    /**
     * Where the player is aiming: the block hit within {@code reach}, or, on a miss, the surface under
     * the end of the look, pulled in to at most {@code seek} blocks horizontally.
     */
    public static Vec3 aimGround(ServerPlayer player, double reach, double seek) {
        Level level = player.level();
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1.0F).scale(reach));
        // The ray is stopped by collision shapes and passes through fluids, so aiming at water
        // lands on the bed below it.
        BlockHitResult hit = level.clip(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        Vec3 raw = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();

        if (hit.getType() != HitResult.Type.MISS) {
            return raw;
        }
        // Missed: clamp the horizontal distance to seek and drop onto the surface.
        double x = raw.x;
        double z = raw.z;
        // The clamp uses only horizontal distance from the player. For example, a miss endpoint 30
        // east and 40 south is 50 away; with seek 25, it scales to 15 east and 20 south.
        double dx = x - player.getX();
        double dz = z - player.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist > seek) {
            x = player.getX() + dx * seek / dist;
            z = player.getZ() + dz * seek / dist;
        }
        // The height comes from the surface heightmap, or the player's block Y if that column is
        // unloaded or empty.
        return new Vec3(x, surface(level, x, z, Mth.floor(player.getY())), z);
    }

    /**
     * Whether the beam may harm {@code target}: a living, non-player, non-spectator entity that is
     * neither the caster nor riding the caster's vehicle.
     */
    public static boolean affects(Entity target, ServerPlayer caster) {
        if (!(target instanceof LivingEntity living) || !living.isAlive()) {
            return false;
        }
        // Players are excluded by type, so other players are never harmed, whatever their game
        // mode.
        if (target instanceof Player) {
            return false;
        }
        if (caster != null && (target == caster || target.isPassengerOfSameVehicle(caster))) {
            return false;
        }
        return !target.isSpectator();
    }

    /** Two seconds of Resistance V and Fire Resistance. */
    public static void ward(ServerPlayer target) {
        // Durations are in ticks: 40 ticks is two seconds, and amplifier 4 is level V. The ambient
        // flag is set and particles are hidden.
        target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, true, false, true));
        target.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, true, false, true));
    }

    /**
     * Moves every living, non-spectator player within {@code groundRadius} of {@code blast}, except
     * {@code except}, out to {@code lip} blocks from it. Returns how many were moved.
     */
    public static int eject(
            ServerLevel level,
            Vec3 blast,
            double groundRadius,
            double lip,
            double climb,
            UUID except
    ) {
        int count = 0;
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator()) {
                continue;
            }
            if (except != null && player.getUUID().equals(except)) {
                continue;
            }
            // The radius check is horizontal only, so a player far above or below the blast, but
            // within groundRadius across, is still moved.
            if (Math.hypot(player.getX() - blast.x, player.getZ() - blast.z) > groundRadius) {
                continue;
            }
            setDown(player, blast, lip, climb);
            count++;
        }
        return count;
    }

    /** Raises the player well above the blast point and gives them slow falling. */
    static void lift(ServerPlayer player, Vec3 blast) {
        if (player.isPassenger()) {
            player.stopRiding();
        }
        // At least one block up, and 24 above the higher of the player and the blast point.
        double top = Math.max(player.getY() + 1.0, Math.max(player.getY(), blast.y) + 24.0);
        player.teleportTo(player.getX(), top, player.getZ());
        player.resetFallDistance();
        // 1600 ticks (80 seconds) of slow falling covers the descent until settle() runs.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1600, 0, true, false, true));
    }

    /**
     * Brings a lifted player back down: a short drop is simply stepped down, a player still near the
     * blast point swaps slow falling for Resistance V and Fire Resistance, and anyone farther away gets
     * a longer slow fall.
     */
    static void settle(ServerPlayer player, Vec3 blast, double footprint) {
        Level level = player.level();
        // The standing height is one above the collision heightmap. If the column is empty, it
        // falls back to one above the blast's block Y.
        double floor = landing(level, player.getX(), player.getZ(), Mth.floor(blast.y)) + 1.0;
        double fall = player.getY() - floor;
        // For example, a player at Y 80 over ground at Y 77 has a fall of 3 and is teleported
        // straight down.
        if (fall <= 3.0) {
            // Close enough to the ground to put them straight down.
            player.teleportTo(player.getX(), floor, player.getZ());
            player.resetFallDistance();
            return;
        }
        player.resetFallDistance();
        // footprint is a horizontal radius. Inside it, slow falling is removed and 600 ticks (30
        // seconds) of Resistance V and Fire Resistance are given in its place.
        boolean exposed = Math.hypot(player.getX() - blast.x, player.getZ() - blast.z) < footprint;
        if (exposed) {
            player.removeEffect(MobEffects.SLOW_FALLING);
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 600, 4, true, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0, true, false, true));
            return;
        }
        // Outside that radius, 1200 ticks (60 seconds) of slow falling are applied.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1200, 0, true, false, true));
    }

    /**
     * Ejects every other player from the blast area, then lifts the caster if they are inside it.
     * Returns whether the caster was lifted.
     */
    static boolean clearOut(
            ServerLevel level,
            ServerPlayer caster,
            Vec3 blast,
            double groundRadius,
            double lip
    ) {
        // Other players are ejected first with a fixed climb of 14. The caster's UUID is excluded
        // so that the caster is lifted instead of ejected.
        eject(level, blast, groundRadius, lip, 14.0, caster.getUUID());
        if (Math.hypot(caster.getX() - blast.x, caster.getZ() - blast.z) > groundRadius) {
            return false;
        }
        lift(caster, blast);
        return true;
    }

    /**
     * Places the player {@code lip} blocks from {@code anchor}, in the direction they already were from
     * it, {@code climb} blocks above the ground there (or at their current height if that is higher),
     * with a short slow fall.
     */
    public static void setDown(ServerPlayer player, Vec3 anchor, double lip, double climb) {
        double dx = player.getX() - anchor.x;
        double dz = player.getZ() - anchor.z;
        double away = Math.hypot(dx, dz);
        // If the player is within 0.0001 of the anchor horizontally, there is no direction, so
        // they are sent along +X. For example, an offset of (3, 4) with lip 20 places them at
        // anchor + (12, 16).
        double ux = (away < 0.0001) ? 1.0 : dx / away;
        double uz = (away < 0.0001) ? 0.0 : dz / away;
        double x = anchor.x + ux * lip;
        double z = anchor.z + uz * lip;
        Level level = player.level();

        int bed = Mth.floor(anchor.y);
        int stands = landing(level, x, z, bed) + 1;
        // The player never moves down. They go to whichever is higher: their current Y, or the
        // ground standing height plus climb.
        double top = Math.max(player.getY(), stands + climb);

        // Riding is stopped before the teleport so the player moves alone and not with their
        // vehicle.
        if (player.isPassenger()) {
            player.stopRiding();
        }
        player.teleportTo(x, top, z);
        player.resetFallDistance();
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 300, 0, true, false, true));
    }

    /** Strikes the target with the Shooting Star's erasure policy. */
    public static void strike(ServerLevel level, LivingEntity target, ServerPlayer caster) {
        Erasure.strike(policy(), level, target, caster);
    }

    /** Hits the victim for {@code amount} with the Shooting Star's erasure policy. */
    public static void hit(ServerLevel level, LivingEntity victim, ServerPlayer caster, float amount) {
        Erasure.hit(policy(), level, victim, caster, amount);
    }

    /** The Shooting Star's two damage types and its force-kill and damage limits. */
    private static ErasePolicy policy() {
        // The policy is rebuilt on every strike or hit, so changes to the namespace's forceKill
        // and maxDamage tuning apply from the next call.
        return ErasePolicy.unmake(damage("shooting_star"), damage("shooting_star_hit"))
                .forceKill(Tuning.forceKill(REMOTE), Tuning.maxDamage(REMOTE));
    }

    private static ResourceKey<DamageType> damage(String path) {
        // Both damage types are keys in the Shooting Star namespace and are not looked up here.
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath(REMOTE, path));
    }

    /**
     * Top of the {@code MOTION_BLOCKING_NO_LEAVES} heightmap at {@code x, z}, or {@code fallback} if the
     * column is not loaded or has nothing in it.
     */
    static int surface(Level level, double x, double z, int fallback) {
        int floorX = Mth.floor(x);
        int floorZ = Mth.floor(z);
        // Loaded state is checked at the bottom of the world, so an unloaded column returns the
        // fallback without loading anything. getChunk then runs only for a chunk that is already
        // loaded.
        if (!level.isLoaded(new BlockPos(floorX, level.getMinBuildHeight(), floorZ))) {
            return fallback;
        }
        // Shifting right by 4 turns block coordinates into chunk coordinates, flooring correctly
        // for negative values. For example, -1 becomes chunk -1.
        level.getChunk(floorX >> 4, floorZ >> 4);
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, floorX, floorZ);
        // A top at or just above the minimum build height means no blocking block was found in the
        // column.
        if (top <= level.getMinBuildHeight() + 1) {
            // Empty column.
            return fallback;
        }
        return top;
    }

    /**
     * Top of the {@code MOTION_BLOCKING} heightmap at {@code x, z}, or {@code fallback} if the column
     * has nothing in it. Loads the chunk if needed.
     */
    private static int landing(Level level, double x, double z, int fallback) {
        int floorX = Mth.floor(x);
        int floorZ = Mth.floor(z);
        // Unlike surface(), this has no isLoaded check, so it always fetches the chunk and can
        // read a column that was not loaded before.
        level.getChunk(floorX >> 4, floorZ >> 4);
        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, floorX, floorZ);
        if (top <= level.getMinBuildHeight() + 1) {
            return fallback;
        }
        return top;
    }
}
