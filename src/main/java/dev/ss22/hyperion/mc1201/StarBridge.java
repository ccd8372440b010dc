/*
 * Lets the Hyperion skill join the largest visible skill set in Shooting Star's namespace, and
 * provides the world helpers that Hyperion's casts call. install joins once, through
 * SkillSet.extend when that method exists at runtime and otherwise by writing SkillSet's private
 * registry maps by reflection. After a successful install, watch re-files skills that have dropped
 * out of the set's skill list, at most once a second. The remaining static helpers aim at ground,
 * clear players out of an area, lift and land players, and route damage through Erasure with a
 * policy built from Shooting Star's damage types and tuning.
 */
package dev.ss22.hyperion.mc1201;

import cyou.rimuru.rimulib.mc1201.erase.ErasePolicy;
import cyou.rimuru.rimulib.mc1201.erase.Erasure;
import cyou.rimuru.rimulib.mc1201.skill.Skill;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;
import cyou.rimuru.rimulib.mc1201.skill.Tuning;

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
 * Joins SS-22 Hyperion to Shooting Star's Stellar Remote skill set, keeps it in the Remote's
 * skill list, and supplies the world helpers Hyperion's casts use.
 */
public final class StarBridge {

	/**
	 * Static-only holder; nothing creates an instance.
	 */
	private StarBridge() {
	}

	/** Hyperion's skill. */
	public static final HyperionSkill SKILL = HyperionSkill.INSTANCE;

	/** Shooting Star's namespace. */
	private static final String REMOTE = "shooting_star_demo";

	/**
	 * Adapts the set's caster callback to HyperionCasting by wrapping the incoming Tuning in
	 * CastTuning; only the extend path hands it over, and the direct-registry path never passes
	 * it.
	 */
	private static final SkillSet.Caster<Skill> CASTER =
		(player, skill, tuning) -> HyperionCasting.cast(player, CastTuning.of(tuning));

	/** Empty once joined; otherwise why the join has not happened. */
	static String problem = "not attempted";

	/**
	 * True once install has finished or found Hyperion already registered.
	 */
	public static boolean installed() {
		return installed;
	}

	public static String problem() {
		return problem;
	}

	/** Its key slot in the Remote, or -1 when not installed. */
	public static int skillIndex() {
		// Asks SkillSet on each call rather than caching, so the slot follows any reordering that
		// watch performs.
		return installed ? SkillSet.indexOf(SKILL) : -1;
	}

	/**
	 * Set only by install and never cleared, so later install calls return at once.
	 */
	private static boolean installed;
	/**
	 * System.nanoTime of the last watch pass that got past the throttle.
	 */
	private static long checkedAt;
	/**
	 * Once set by a failed pass, watch returns immediately for the rest of the run.
	 */
	private static boolean watchBroken;

	/**
	 * Adds Hyperion to the Stellar Remote: through the set's own {@code extend} where it exists,
	 * otherwise by writing the registry directly. Throws when the Remote cannot be joined.
	 */
	public static synchronized void install() throws ReflectiveOperationException {
		// The method is synchronized, so two threads cannot both reach the append path and add
		// Hyperion twice.
		if (installed) return;
		// A set that already owns Hyperion counts as success, and nothing is written.
		if (SkillSet.of(SKILL) != null) {
			installed = true;
			problem = "";
			return; // already registered
		}
		SkillSet remote = remote();
		if (remote.skills.isEmpty()) {
			throw new IllegalStateException("the Stellar Remote has no skills to join");
		}
		int position;
		try {
			// A SkillSet without extend fails at the call site with a linkage error, not an
			// exception, so the catch names those two errors.
			position = extend(remote);
		} catch (NoSuchMethodError | NoClassDefFoundError stale) {
			// This version has no extend; register directly.
			position = append(remote);
		}
		installed = true;
		problem = "";
		// position is a zero-based list index, logged as one-based; the key slot comes from
		// SkillSet.indexOf and can differ from it.
		HyperionMod.LOG.info(
			"SS-22 Hyperion joined the Stellar Remote as skill #{} (key slot {}).",
			position + 1, SkillSet.indexOf(SKILL));
	}

	/**
	 * At most once a second, files any skill found in the set's rows but missing from its skill
	 * list back into it, makes sure Hyperion is there, and rewrites both lists when they differ.
	 * A failure logs once and turns the watch off; the registration stays.
	 */
	public static void watch() {
		if (!installed || watchBroken) return;
		long now = System.nanoTime();
		// One second in nanoseconds. Comparing the difference rather than raw timestamps keeps the
		// throttle correct even if nanoTime wraps.
		if (now - checkedAt < 1_000_000_000L) return;
		checkedAt = now;
		try {
			// Uses whichever set currently owns Hyperion, not remote(), so the watch follows the
			// set install actually joined.
			SkillSet remote = SkillSet.of(SKILL);
			if (remote == null) return;
			// Both private fields are looked up again on every pass; any failure here lands in the
			// catch and disables the watch.
			Field row = SkillSet.class.getDeclaredField("rows");
			Field all = SkillSet.class.getDeclaredField("skills");
			row.setAccessible(true);
			all.setAccessible(true);
			@SuppressWarnings("unchecked")
			List<Skill> rows = (List<Skill>) row.get(remote);
			@SuppressWarnings("unchecked")
			List<Skill> skills = (List<Skill>) all.get(remote);
			if (rows == null || skills == null) return;
			StringBuilder landed = new StringBuilder();
			// Keeps the skill list's order and appends row-only skills in row order, then Hyperion
			// last if absent. With skills [A,B] and rows [A,B,C], fixed becomes [A,B,C] and landed
			// holds C's id.
			List<Skill> fixed = new ArrayList<>(skills);
			for (Skill strayed : rows) {
				if (fixed.contains(strayed)) continue;
				fixed.add(strayed); // missing from the skill list; file it back
				landed.append(' ').append(strayed.id());
			}
			if (!fixed.contains(SKILL)) fixed.add(SKILL);
			// Nothing to do while both lists already hold the same skills.
			boolean inSync = skills.size() == rows.size() && skills.containsAll(rows);
			if (inSync && fixed.size() == rows.size()) return;
			// Rows is refilled in place, so other holders of that list see the change; the skills
			// field then becomes a read-only view over that same list.
			rows.clear();
			rows.addAll(fixed);
			all.set(remote, Collections.unmodifiableList(rows));
			HyperionMod.LOG.info(
				"SS-22 Hyperion put the Stellar Remote's skill list back ({} skills{}).",
				rows.size(), landed.length() == 0 ? "" : ", keeping" + landed);
		} catch (Throwable broke) {
			watchBroken = true;
			HyperionMod.LOG.warn("SS-22 Hyperion could not keep the Stellar Remote's skill list in"
				+ " order; the skill stays registered but may drop off the screen.", broke);
		}
	}

	/** Joins through the set's own {@code extend} and returns Hyperion's position in it. */
	private static int extend(SkillSet remote) {
		remote.extend(new Skill[] { SKILL }, CASTER);
		// The position is read back from the set's public skill list after extend has run.
		return remote.skills.indexOf(SKILL);
	}

	/**
	 * Joins by writing SkillSet's static registry maps and the set's skill list through
	 * reflection; the registry writes are undone if the list cannot be replaced.
	 */
	@SuppressWarnings("unchecked")
	private static int append(SkillSet remote) throws ReflectiveOperationException {
		// These are static fields, read once per append; the casts are unchecked, so a different
		// element type would fail only when the entries are used.
		Map<String, List<Skill>> byNamespace = (Map<String, List<Skill>>) staticField("BY_NAMESPACE");
		Map<Skill, SkillSet> owners = (Map<Skill, SkillSet>) staticField("OWNER");
		Map<Skill, Integer> indexes = (Map<Skill, Integer>) staticField("INDEX");

		Field skills = SkillSet.class.getDeclaredField("skills");
		skills.setAccessible(true);

		List<Skill> registry = byNamespace.get(remote.namespace());
		List<Skill> current = (List<Skill>) skills.get(remote);
		// Any missing piece aborts before anything is written.
		if (registry == null || current == null || current.isEmpty()) {
			throw new IllegalStateException("the Stellar Remote has no skills to join");
		}

		// A copy is extended so the set's current list stays untouched until the reflective set
		// succeeds.
		List<Skill> grown = new ArrayList<>(current);
		grown.add(SKILL);

		// The index is recorded before the add, so it equals Hyperion's slot in the namespace
		// list: with 6 registered skills, the index is 6 and the add puts Hyperion at position 6.
		indexes.put(SKILL, registry.size());
		registry.add(SKILL);
		owners.put(SKILL, remote);
		try {
			skills.set(remote, grown);
		} catch (ReflectiveOperationException | RuntimeException failure) {
			// Undo the registry writes so the join never stays half done.
			registry.remove(SKILL);
			owners.remove(SKILL);
			indexes.remove(SKILL);
			throw failure;
		}
		// Always current.size(), since Hyperion was appended to the copy.
		return grown.indexOf(SKILL);
	}

	/** The largest visible, non-empty skill set registered under Shooting Star's namespace. */
	private static SkillSet remote() {
		SkillSet remote = null;
		// A strict greater-than keeps the first set seen when two sets have equal sizes.
		for (SkillSet set : SkillSet.all(REMOTE)) {
			if (set.hidden || set.skills.isEmpty()) continue;
			if (remote == null || set.skills.size() > remote.skills.size()) {
				remote = set;
			}
		}
		if (remote == null) {
			throw new IllegalStateException("The Shooting Star registered no Stellar Remote skills");
		}
		return remote;
	}

	/**
	 * The null receiver works because only static fields are read this way.
	 */
	private static Object staticField(String name) throws ReflectiveOperationException {
		Field field = SkillSet.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Shows why a cast was refused in the action bar. */
	public static void deny(ServerPlayer caster, String reason) {
		caster.m_5661_(Component.m_237113_(reason), true);
	}

	/**
	 * The block the caster looks at within {@code reach}; on a miss, the end of the look ray
	 * pulled in to at most {@code maxDistance} horizontally and set on the ground there.
	 */
	public static Vec3 aimGround(ServerPlayer caster, double reach, double maxDistance) {
		// Blocks are clipped by their collision shape, and fluids are ignored.
		Level level = caster.m_9236_();
		Vec3 eye = caster.m_146892_();
		Vec3 end = eye.m_82549_(caster.m_20252_(1.0F).m_82490_(reach));
		BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
			ClipContext.Fluid.NONE, caster));
		// A block hit is returned as is; only the reach bounds it, not maxDistance.
		Vec3 aim = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
		if (hit.m_6662_() == HitResult.Type.MISS) {
			double dx = aim.f_82479_ - caster.m_20185_();
			double dz = aim.f_82481_ - caster.m_20189_();
			double flat = Math.sqrt(dx * dx + dz * dz);
			double x = aim.f_82479_;
			double z = aim.f_82481_;
			// Pulls the point straight back toward the caster. With the caster at x 0, z 0 and the
			// ray end at x 30, z 40, flat is 50; with maxDistance 20 the point becomes x 12, z 16.
			if (flat > maxDistance) {
				x = caster.m_20185_() + dx * maxDistance / flat;
				z = caster.m_20189_() + dz * maxDistance / flat;
			}
			// When that column gives no height, the height falls back to the caster's floored feet
			// y.
			aim = new Vec3(x, surface(level, x, z, Mth.m_14107_(caster.m_20186_())), z);
		}
		return aim;
	}

	/** Two seconds of resistance and slow falling, hidden particles. */
	public static void ward(ServerPlayer player) {
		// Forty ticks at twenty ticks a second gives the two seconds. The boolean arguments are
		// ambient, no particles, icon shown.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, true, false, true));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, true, false, true));
	}

	/**
	 * Whether a cast may strike this entity: it must be alive and living, not a player, not a
	 * spectator, and neither the sparer nor riding the same vehicle as the sparer.
	 */
	public static boolean affects(Entity entity, ServerPlayer sparer) {
		// The checks are ordered so that the cheap type and alive tests come first; a null sparer
		// spares no one.
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return false;
		if (entity instanceof Player) return false;
		if (sparer != null && (entity == sparer || entity.m_20365_(sparer))) return false;
		return !entity.m_5833_();
	}

	/**
	 * Moves the caster {@code footprint} blocks out from {@code centre}, on their own side of it,
	 * onto the top block there, and gives slow falling for {@code fallDamageImmunity} ticks.
	 */
	public static boolean liftClear(ServerPlayer caster, Vec3 centre, double radius, double footprint, int fallDamageImmunity) {
		// y is zeroed so that a height difference does not tilt the push direction.
		Vec3 away = caster.m_20182_().m_82546_(centre).m_82542_(1, 0, 1);
		// A caster standing on the centre has no direction, so +x is used.
		Vec3 outward = away.m_82553_() < 1.0e-4 ? new Vec3(1, 0, 0) : away.m_82541_();
		Vec3 arrival = centre.m_82549_(outward.m_82490_(footprint));
		// Reads MOTION_BLOCKING, which counts leaves, directly, without the loaded-chunk check
		// that surface makes.
		int footing = caster.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING,
			Mth.m_14107_(arrival.f_82479_), Mth.m_14107_(arrival.f_82481_));
		caster.m_6021_(arrival.f_82479_, footing + 1.0, arrival.f_82481_);
		caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, fallDamageImmunity, 0, true, false, true));
		return true;
	}

	/**
	 * Sets every living, non-spectator player within {@code radius} of {@code centre}, except the
	 * sparer, down outside it; returns how many were moved.
	 */
	public static int eject(ServerLevel level, Vec3 centre, double radius, double footprint, double hover, UUID sparer) {
		int count = 0;
		// Only players in this level are considered.
		for (ServerPlayer pilot : level.m_6907_()) {
			if (!pilot.m_6084_() || pilot.m_5833_()) continue;
			if (sparer != null && pilot.m_20148_().equals(sparer)) continue;
			// Distance is horizontal only, so players far above or below the centre are still
			// moved.
			if (Math.hypot(pilot.m_20185_() - centre.f_82479_, pilot.m_20189_() - centre.f_82481_) > radius) continue;
			// hover is passed as setDown's hover height.
			setDown(pilot, centre, footprint, hover);
			++count;
		}
		return count;
	}

	/**
	 * Dismounts the player and raises them to at least 24 blocks above the higher of their own
	 * height and the centre's, with slow falling.
	 */
	static void lift(ServerPlayer pilot, Vec3 centre) {
		if (pilot.m_20159_()) pilot.m_8127_();
		// With pilot y 64 and centre y 70: bodyTop is 70 and flightroom is max(65, 94) = 94.
		double bodyTop = Math.max(pilot.m_20186_(), centre.f_82480_);
		double flightroom = Math.max(pilot.m_20186_() + 1.0, bodyTop + 24.0);
		pilot.m_6021_(pilot.m_20185_(), flightroom, pilot.m_20189_());
		// The teleport would otherwise count as a fall.
		pilot.m_183634_();
		pilot.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 1600, 0, true, false, true));
	}

	/**
	 * Puts a lifted player back on the ground when they are close above it; otherwise, inside
	 * {@code footprint} of the centre, trades slow falling for resistance and fire resistance,
	 * and further out keeps them falling slowly.
	 */
	static void settle(ServerPlayer pilot, Vec3 centre, double footprint) {
		double deckHeight =
			surface(pilot.m_9236_(), pilot.m_20185_(), pilot.m_20189_(), Mth.m_14107_(centre.f_82480_)) + 1.0;
		// With a deck at 65 and the pilot at 67, the gap is 2, which is at most 3, so the pilot
		// snaps to 65.
		if (pilot.m_20186_() - deckHeight <= 3.0) {
			pilot.m_6021_(pilot.m_20185_(), deckHeight, pilot.m_20189_());
			pilot.m_183634_();
			return;
		}
		// Fall distance is cleared on every pass, so repeated calls never let a long drop build up
		// damage.
		pilot.m_183634_();
		// Horizontal distance only. 600 ticks is thirty seconds.
		if (Math.hypot(pilot.m_20185_() - centre.f_82479_, pilot.m_20189_() - centre.f_82481_) < footprint) {
			pilot.m_21195_(MobEffects.f_19591_);
			pilot.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 4, true, false, true));
			pilot.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 600, 0, true, false, true));
			return;
		}
		// Renewed each call to sixty seconds while the player is outside the footprint.
		pilot.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 1200, 0, true, false, true));
	}

	/**
	 * Ejects every other player from {@code radius}, then lifts the caster if they are within it;
	 * returns whether the caster was lifted.
	 */
	static boolean clearOut(ServerLevel level, ServerPlayer caster, Vec3 centre, double radius, double footprint) {
		// The caster is excluded by UUID, and REFUGE_LIFT becomes the hover height for ejected players.
		eject(level, centre, radius, footprint, HyperionStrike.REFUGE_LIFT, caster.m_20148_());
		if (Math.hypot(caster.m_20185_() - centre.f_82479_, caster.m_20189_() - centre.f_82481_) > radius) return false;
		lift(caster, centre);
		return true;
	}

	/**
	 * Dismounts the player and moves them {@code dist} blocks out from {@code centre} along their
	 * own direction from it, at least {@code hover} above the ground there, with slow falling.
	 */
	public static void setDown(ServerPlayer pilot, Vec3 centre, double dist, double hover) {
		double fromX = pilot.m_20185_() - centre.f_82479_;
		double fromZ = pilot.m_20189_() - centre.f_82481_;
		// Players on the centre are sent along +x, as in liftClear.
		double scale = Math.hypot(fromX, fromZ);
		double outX = scale < 1.0e-4 ? 1 : fromX / scale;
		double outZ = scale < 1.0e-4 ? 0 : fromZ / scale;
		double landX = centre.f_82479_ + outX * dist;
		double landZ = centre.f_82481_ + outZ * dist;
		int deck =
			surface(pilot.m_9236_(), landX, landZ, Mth.m_14107_(centre.f_82480_));
		// Never lowers the player: with y 100 and deck 60, hover 14, the player lands at 100, not
		// 75.
		double landY = Math.max(pilot.m_20186_(), deck + 1.0 + hover);
		// Dismounts before the teleport so the player moves alone.
		if (pilot.m_20159_()) pilot.m_8127_();
		pilot.m_6021_(landX, landY, landZ);
		pilot.m_183634_();
		pilot.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0, true, false, true));
	}

	public static void strike(ServerLevel level, LivingEntity target, ServerPlayer caster) {
		// The policy is rebuilt on every call, so tuning changes take effect on the next strike.
		Erasure.strike(policy(), level, target, caster);
	}

	public static void hit(ServerLevel level, LivingEntity target, ServerPlayer caster, float amount) {
		Erasure.hit(policy(), level, target, caster, amount);
	}

	/** Shooting Star's damage types and its force-kill tuning. */
	private static ErasePolicy policy() {
		// Both damage type keys live in Shooting Star's namespace, and the force-kill settings are
		// read from its tuning for that namespace.
		return ErasePolicy.unmake(damage("shooting_star"), damage("shooting_star_hit"))
			.forceKill(Tuning.forceKill(REMOTE), Tuning.maxDamage(REMOTE));
	}

	private static ResourceKey<DamageType> damage(String path) {
		return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(REMOTE, path));
	}

	/**
	 * The ground height at a column from the motion-blocking, no-leaves heightmap, or
	 * {@code fallback} when the chunk is not loaded or the column is empty.
	 */
	static int surface(Level level, double x, double z, int fallback) {
		int px = Mth.m_14107_(x);
		int pz = Mth.m_14107_(z);
		// The loaded check at the column's lowest build height avoids reading heights from
		// unloaded chunks.
		if (!level.m_46805_(new BlockPos(px, level.m_141937_(), pz))) return fallback;
		// Shifting by four turns block coordinates into chunk coordinates; the chunk is fetched
		// before the heightmap read.
		level.m_6325_(px >> 4, pz >> 4);
		int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
		// A top at or just above the minimum build height counts as an empty column and gives the
		// fallback.
		return top <= level.m_141937_() + 1 ? fallback : top;
	}
}
