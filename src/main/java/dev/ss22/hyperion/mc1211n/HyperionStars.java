/*
 * Keeps the shared star list, each player's cached custom stars and each player's star lock, and
 * turns game time into sky directions. direction, sidereal, horizon and sunDirection place a slot
 * on the sky. looking and pick compare those directions with a player's gaze. lock, held, take
 * and tickAll keep the per-player lock map and tell the client through
 * HyperionStarLockPayload. setCustom replaces ALL as a whole and own fills OWN, and the slot
 * numbers handed to clients come from the catalogue order and from each player's OWN list.
 */
package dev.ss22.hyperion.mc1211n;

import cyou.rimuru.rimulib.mc1211.net.RimuNet;

import dev.ss22.hyperion.mc1211n.net.HyperionStarLockPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The server's sky.
 *
 * <p>A fixed catalogue of real stars, each placed by its right ascension and
 * declination against a sidereal clock (tick 0 is noon, local midnight sits at
 * sidereal hour 10), the Sun, and each player's own custom stars. Players lock
 * a star by looking at it; a lock lasts {@link #LOCK_TICKS} and is dropped once
 * the sky can no longer be seen or the half of the day has turned.</p>
 */
public final class HyperionStars {

	/** Half-angle, in degrees, of the cone in which a gaze picks a star. */
	public static final double PICK_DEGREES = 5.0;

	/** How long a lock stays usable, in ticks. */
	public static final long LOCK_TICKS = 400L;

	/**
	 * One star. {@link #id} names a custom star; {@link #custom} marks a
	 * player's own stars, which carry no right ascension or declination.
	 * {@link #daytime} marks Sol, which has no fixed place and follows the sun.
	 *
	 * <p>{@link #glow} is the per-star brightness multiplier, derived from the
	 * apparent magnitude and colour for catalogue stars.</p>
	 */
	public record Star(String id, String name, String spectrum, String distance, String size,
					   float radius, int colour, Vec3 direction, double angular, boolean daytime,
					   int clazz, int nebula, int hole, float glow, boolean custom,
					   double ra, double dec) {
	}

	/**
	 * Static-only holder; the private constructor keeps it from being instantiated.
	 */
	private HyperionStars() {
	}

	/** Catalogue slot of Sol. */
	public static final int SOL = 4;

	/** First slot after the catalogue. */
	public static final int CUSTOM = 6;

	/** Number of catalogue stars. */
	public static final int BASE_SIZE = 6;

	/** A catalogue star, its stored direction taken at local midnight. */
	private static Star star(String name, String spectrum, String distance, String size,
							  float radius, int colour, double ra, double dec, float magnitude,
							  boolean daytime, int clazz, int nebula) {
		// Catalogue directions are stored at MIDNIGHT_HOUR, while direction() recomputes them for
		// the actual hour, so this vector is only what direct readers of Star.direction() see;
		// Sol's NaN position yields straight up.
		Vec3 horizon = horizon(ra, dec, MIDNIGHT_HOUR);
		double width = CustomStar.widthOf(magnitude);
		// Brightness is the glowOf value scaled by lift and capped at 1.0, whatever those two
		// return.
		float glow = (float) Math.min(1.0, CustomStar.glowOf(magnitude) * CustomStar.lift(colour));
		return new Star("", name, spectrum, distance, size, radius, colour, horizon,
				Math.toRadians(width), daytime, clazz, nebula, -1, glow, false, ra, dec);
	}

	/** Minimum sine of altitude a night star needs to be picked. */
	public static final double HORIZON = 0.015;

	/** Observer latitude in degrees, and the sidereal hour at local midnight. */
	public static final double LATITUDE = 0.0;
	/**
	 * sidereal() maps tick 18000 to this hour, and star() stores the catalogue directions at it.
	 */
	private static final double MIDNIGHT_HOUR = 10.0;

	/**
	 * Order is the slot numbering sent to clients: Sol must stay at index 4 (SOL), and the length
	 * must match BASE_SIZE and CUSTOM, which both assume six entries.
	 */
	private static final List<Star> BASE = List.of(
			star("Proxima Centauri", "M5.5V \u00b7 RED DWARF", "4.24 light years",
					"0.15 Suns across", 24, 0xFF7040, 14.49526, -62.67948, 11.13F, false, 0, 0),
			star("Alpha Centauri B", "K1V \u00b7 ORANGE DWARF", "4.37 light years",
					"0.86 Suns across", 44, 0xFFA860, 14.65972, -60.83756, 1.33F, false, 1, 1),
			star("Sirius A", "A1V \u00b7 WHITE MAIN SEQUENCE", "8.60 light years",
					"1.71 Suns across", 280, 0xDCEBFF, 6.75248, -16.71611, -1.46F, false, 3, 3),
			star("Alnitak", "O9.5IAB \u00b7 BLUE SUPERGIANT", "1,260 light years",
					"20 Suns across", 480, 0x9AC4FF, 5.67931, -1.94256, 1.77F, false, 4, 4),
			star("Sol", "G2V \u00b7 YELLOW DWARF", "1 AU \u00b7 8.3 light minutes",
					"1.00 Suns across", 56, 0xFFF0C0, Double.NaN, Double.NaN, -26.74F, true,  2, 2),
			star("Betelgeuse", "M1-2IA-IAB \u00b7 RED SUPERGIANT", "640 light years",
					"900 Suns across", 560, 0xFF7040, 5.91953, 7.40706, 0.5F, false, 0, 0)
	);

	/**
	 * Reassigned as a whole by setCustom and never edited in place; every slot index is read
	 * against the current list, so an index taken before a setCustom call can name a different
	 * star afterwards.
	 */
	public static List<Star> ALL = BASE;

	/**
	 * At most one lock per player: lock() overwrites it, take() removes it, and
	 * tickAll() prunes it.
	 */
	private static final Map<UUID, Lock> LOCKS = new HashMap<>();
	/** Each player's own custom stars, by player id. */
	private static final Map<UUID, List<CustomStar>> OWN = new HashMap<>();

	/** The most custom stars cached per player. */
	public static final int MAX_OWN = 8;

	/** Sets the shown list: the catalogue plus every enabled, placed custom star. */
	public static void setCustom(List<CustomStar> all) {
		// Null or empty input restores the catalogue list itself rather than a copy of it.
		if (all == null || all.isEmpty()) {
			ALL = BASE;
			return;
		}
		List<Star> rebuilt = new ArrayList<>(BASE.size() + all.size());
		rebuilt.addAll(BASE);
		for (CustomStar c : all) {
			// Nulls and disabled or unplaced entries get no slot; those that pass are numbered
			// from BASE.size() in input order.
			if (c != null && c.on() && c.placed()) {
				rebuilt.add(customStar(c));
			}
		}
		// Nothing custom to show: fall back to the shared catalogue list.
		ALL = rebuilt.size() == BASE.size() ? BASE : List.copyOf(rebuilt);
	}

	/** A custom star as a sky entry. */
	public static Star customStar(CustomStar c) {
		return new Star(c.id(), c.name(), c.spectrumText(), c.distanceText(),
				c.sizeText(), c.radius(), c.colour(), c.direction(), c.angular(),
				false, c.clazz(), c.nebula(), c.hole(), c.glow(), true,
				Double.NaN, Double.NaN);
	}

	/** Caches a player's custom stars, at most {@link #MAX_OWN}, deduplicated
	 *  by id, and returns what was kept. */
	public static List<CustomStar> own(UUID owner, List<CustomStar> stars) {
		// Null or empty input clears the player's cache entry instead of storing an empty list.
		if (stars == null || stars.isEmpty()) {
			OWN.remove(owner);
			return List.of();
		}
		List<CustomStar> dedup = new ArrayList<>(Math.min(stars.size(), MAX_OWN));
		Set<String> seen = new HashSet<>();
		for (CustomStar c : stars) {
			if (c == null) {
				continue;
			}
			// The cap counts kept stars only, so nulls and duplicates use up none of the eight
			// places; with ten distinct stars the first eight are kept.
			if (dedup.size() >= MAX_OWN) {
				break;
			}
			// Normalise a copy before caching, so duplicates compare by their normalised id.
			CustomStar safe = new CustomStar(c).normalise();
			if (seen.add(safe.id())) {
				dedup.add(safe);
			}
		}
		if (dedup.isEmpty()) {
			OWN.remove(owner);
			return List.of();
		}
		OWN.put(owner, List.copyOf(dedup));
		return List.copyOf(dedup);
	}

	/**
	 * Reads the cache filled by own(owner, stars); a player never cached gets an empty list.
	 */
	public static List<CustomStar> own(UUID owner) {
		return OWN.getOrDefault(owner, List.of());
	}

	/**
	 * Where the star at {@code index} stands at {@code dayTime}: Sol follows the
	 * sun, catalogue stars turn with the sidereal clock, custom stars keep their
	 * stored direction. Straight up when there is no such star.
	 */
	public static Vec3 direction(int index, double dayTime) {
		// Out-of-range slots, including any left stale after setCustom shrinks ALL, read as
		// straight up.
		if (index < 0 || index >= ALL.size()) {
			return new Vec3(0, 1, 0);
		}
		Star star = ALL.get(index);
		if (star.daytime()) {
			return sunDirection(dayTime);
		}
		// Custom stars carry NaN coordinates, so both tests route them to their fixed stored
		// direction.
		if (star.custom() || Double.isNaN(star.ra())) {
			return star.direction();
		}
		return horizon(star.ra(), star.dec(), sidereal(dayTime));
	}

	/** The sidereal clock: 24 hours per day, midnight at {@link #MIDNIGHT_HOUR}. */
	public static double sidereal(double gameTime) {
		// The two modulo steps bring negative times into 0..24000. Worked: tick 18000 gives 0/1000
		// + 10 = hour 10; tick 6000 gives -12 + 10 = -2, wrapped to 22; tick -1000 becomes 23000
		// and gives hour 15.
		double wrapped = gameTime % 24000.0;
		double timeOfDay = (wrapped + 24000.0) % 24000.0;
		double hours = (timeOfDay - 18000.0) / 1000.0 + MIDNIGHT_HOUR;
		return (hours % 24.0 + 24.0) % 24.0;
	}

	/** A real sky position to the engine's own horizon frame, above = +Y. */
	public static Vec3 horizon(double ra, double dec, double hour) {
		if (Double.isNaN(ra) || Double.isNaN(dec)) {
			return new Vec3(0, 1, 0);
		}
		// Fifteen degrees of hour angle per sidereal hour. At LATITUDE 0, a star whose ra equals
		// the hour and whose dec is 0 comes out as (0, 1, 0), straight up.
		double hourAngle = Math.toRadians((hour - ra) * 15.0);
		double latitude = Math.toRadians(LATITUDE);
		double declination = Math.toRadians(dec);

		double sinAlt = Math.sin(latitude) * Math.sin(declination)
				+ Math.cos(latitude) * Math.cos(declination) * Math.cos(hourAngle);
		// Clamped so that rounding cannot push the sine outside -1..1.
		sinAlt = Math.max(-1.0, Math.min(1.0, sinAlt));

		// East on +X, north on -Z, as in the world's frame.
		double eastward = -Math.cos(declination) * Math.sin(hourAngle);
		// At LATITUDE 0 this reduces to sin(dec), so the three components already form a unit
		// vector: sin²dec + cos²dec·(sin²H + cos²H) = 1.
		double northward = (Math.sin(declination) - Math.sin(latitude) * sinAlt) / Math.cos(latitude);
		return new Vec3(eastward, sinAlt, -northward).normalize();
	}

	/**
	 * The Sun's direction at a game time: overhead at noon (tick 6000), turning
	 * once a day in the X/Y plane along an eased curve.
	 */
	public static Vec3 sunDirection(double gameTime) {
		// Shifts the day so that tick 6000 is phase 0. Tick 6000 gives (0, 1, 0), overhead; tick
		// 18000 gives phase 0.5 and (0, -1, 0), because sunCurve at 0.5 with symmetric controls is
		// exactly 0.5.
		double wrapped = gameTime % 24000.0;
		double timeOfDay = (wrapped + 24000.0) % 24000.0;
		timeOfDay = (timeOfDay - 6000.0) % 24000.0;
		timeOfDay = (timeOfDay + 24000.0) % 24000.0;
		double phase = sunEase(timeOfDay / 24000.0);
		double solar = Math.toRadians(360.0 * phase);
		return new Vec3(-Math.sin(solar), Math.cos(solar), 0).normalize();
	}

	/**
	 * Maps a linear day fraction to an eased one. It finds the parameter where sunCurve with
	 * controls 0.362/0.638 equals t, then evaluates sunCurve with 0.241/0.759 there, so 0 maps to
	 * about 0 and 1 to about 1.
	 */
	private static double sunEase(double t) {
		double guess = t;
		for (int i = 0; i < 5; i++) {
			double error = sunCurve(guess, 0.362, 0.638) - t;
			if (Math.abs(error) < 0.00001) {
				break;
			}

			double slope = sunSlope(guess, 0.362, 0.638);
			if (slope < 0.00001) {
				break;
			}

			guess = Math.max(0.0, Math.min(1.0, guess - Math.max(-0.25,
					Math.min(0.25, error / slope))));
		}

		// Sixteen rounds of bisection on [0, 1] narrow the parameter to about 1/65536. This works
		// because sunCurve rises with t: every term of sunSlope is non-negative when y1 ≤ y2 ≤ 1.
		double low = 0.0;
		double high = 1.0;
		for (int i = 0; i < 16; i++) {
			double middle = (low + high) * 0.5;
			if (sunCurve(middle, 0.362, 0.638) < t) {
				low = middle;
			} else {
				high = middle;
			}
		}

		return sunCurve((low + high) * 0.5, 0.241, 0.759);
	}

	/**
	 * A one-dimensional cubic Bezier running from 0 at t = 0 to 1 at t = 1, with inner control
	 * values y1 and y2.
	 */
	private static double sunCurve(double t, double y1, double y2) {
		return 3.0 * (1.0 - t) * (1.0 - t) * t * y1
				+ 3.0 * (1.0 - t) * t * t * y2
				+ t * t * t;
	}

	/**
	 * Derivative of sunCurve with respect to t.
	 */
	private static double sunSlope(double t, double y1, double y2) {
		return 3.0 * (1.0 - t) * (1.0 - t) * y1
				+ 6.0 * (1.0 - t) * t * (y2 - y1)
				+ 3.0 * t * t * (1.0 - y2);
	}

	/** Which star is nearest the gaze, or {@code -1} if none is within
	 *  {@code degrees}. */
	public static int looking(Vec3 gaze, double degrees, double gameTime, boolean sunUp) {
		return looking(gaze, degrees, gameTime, sunUp, null);
	}

	public static int looking(Vec3 gaze, double degrees, double gameTime, boolean sunUp, Vec3 sunDir) {
		// cosBest starts at the cone's edge and only rises, so a star must beat every earlier
		// candidate and lie strictly inside the cone; for 5 degrees the threshold is about 0.9962.
		double cosBest = Math.cos(Math.toRadians(degrees));
		int best = -1;
		for (int i = 0; i < ALL.size(); i++) {
			Star star = ALL.get(i);
			// By day only the Sun counts, by night only the other stars.
			if (star.daytime() != sunUp) {
				continue;
			}
			// A supplied sun vector replaces the computed Sol direction; the four-argument
			// overload passes null, so it always computes.
			Vec3 at = star.daytime() && sunDir != null ? sunDir : direction(i, gameTime);
			// Night stars at or below HORIZON are skipped; the Sun is not filtered by height.
			if (!star.daytime() && at.y <= HORIZON) {
				continue;
			}
			double cos = at.dot(gaze);
			if (cos > cosBest) {
				cosBest = cos;
				best = i;
			}
		}
		return best;
	}

	/** Whether the night sky can be seen: the overworld, the night half of the
	 *  day, and no rain. */
	public static boolean night(ServerLevel level) {
		return level.dimension() == Level.OVERWORLD
				&& !day(level.getDayTime())
				&& !level.isRaining();
	}

	/** Whether the day sky can be seen: the overworld, the day half of the
	 *  day, and no rain. */
	public static boolean day(ServerLevel level) {
		return level.dimension() == Level.OVERWORLD
				&& day(level.getDayTime())
				&& !level.isRaining();
	}

	/** True for the first half of each 24000-tick day. */
	public static boolean day(long gameTime) {
		// floorMod keeps negative times correct: -1 maps to 23999, which is night, and tick 12000
		// already counts as night.
		return Math.floorMod(gameTime, 24000L) < 12000L;
	}

	/**
	 * day(level) and night(level) share the same dimension and rain tests and have opposite time
	 * tests, so this is true exactly when those two tests pass.
	 */
	public static boolean visible(ServerLevel level) {
		return day(level) || night(level);
	}

	/** The star the player looks at within {@link #PICK_DEGREES}: the shown sky
	 *  first, then, at night only, the player's own stars. {@code null} when the
	 *  sky cannot be seen or nothing is in the cone. */
	public static Star pick(ServerPlayer player) {
		ServerLevel level = (ServerLevel) player.level();
		if (!visible(level)) {
			return null;
		}
		boolean day = day(level);
		// The gaze is tested against ALL first; by day only Sol can match.
		int index = looking(player.getLookAngle(), PICK_DEGREES, level.getDayTime(), day);
		if (index >= 0) {
			return ALL.get(index);
		}
		if (day) {
			return null;
		}
		Star best = null;
		double cosBest = Math.cos(Math.toRadians(PICK_DEGREES));
		// Falls back to the player's own cached stars. These are tested only against the cone,
		// with no horizon limit, and are built into a Star on the fly, so the result is not an
		// element of ALL.
		for (CustomStar c : OWN.getOrDefault(player.getUUID(), List.of())) {
			if (!c.on() || !c.placed()) {
				continue;
			}
			double cos = c.direction().dot(player.getLookAngle());
			if (cos > cosBest) {
				cosBest = cos;
				best = customStar(c);
			}
		}
		return best;
	}

	/** Whether this player's lock is on this star, still within
	 *  {@link #LOCK_TICKS}, in the same half of the day, with the sky visible. */
	public static boolean held(ServerPlayer player, Star star, long gameTime) {
		Lock lock = LOCKS.get(player.getUUID());
		if (lock == null || star == null || !same(lock.star(), star)) {
			return false;
		}
		// A lock is still held at exactly LOCK_TICKS: one made at tick 1000 holds through 1400 and
		// fails from 1401.
		if (gameTime - lock.gameTime() > LOCK_TICKS) {
			return false;
		}
		return lock.daytime() == day((ServerLevel) player.level())
				&& visible((ServerLevel) player.level());
	}

	/**
	 * Two stars are the same by their own identity, not their slot: a real
	 * star by name, a custom one by id. A custom star without an id matches
	 * nothing.
	 */
	private static boolean same(Star a, Star b) {
		if (a == null || b == null || a.custom() != b.custom()) {
			return false;
		}
		// Catalogue stars compare by name, so a rebuilt record with the same name still matches.
		return a.custom() ? (a.id() != null && a.id().equals(b.id()))
				: a.name().equals(b.name());
	}

	/** Locks a star for the player, tells their client which slot is locked,
	 *  and plays the pick sound. */
	public static void lock(ServerPlayer player, Star star, long gameTime) {
		// Replaces any earlier lock for this player; the level and player are stored so that
		// tickAll can judge the lock on its own.
		LOCKS.put(player.getUUID(), new Lock(star, gameTime, day((ServerLevel) player.level()),
				(ServerLevel) player.level(), player));
		if (RimuNet.canSend(player, HyperionStarLockPayload.PACKET)) {
			// The slot comes from this player's own list and is -1 if the custom star is not in
			// it; the id lets the client match custom stars, while catalogue stars send an empty
			// id.
			int slot = indexOf(player, star);
			String id = star.custom() ? star.id() : "";
			RimuNet.send(player, new HyperionStarLockPayload(slot, id));
		}
		player.level().playSound(null, player.blockPosition(), HyperionSounds.PICK,
				SoundSource.PLAYERS, 0.85F, 1.0F);
	}

	/**
	 * Hand over the held lock and the star it points at, when every condition
	 * holds: the lock is still within its time, the sky is still visible, and
	 * the half of the day has not turned. The lock is gone either way.
	 */
	public static Star take(ServerPlayer player, long gameTime) {
		Lock lock = LOCKS.get(player.getUUID());
		if (lock == null) {
			return null;
		}
		// The lock is removed before the checks, so one call consumes it whether or not it is
		// still valid.
		LOCKS.remove(player.getUUID());
		// Slot -1 with an empty id is the message used throughout to clear the client's lock; it
		// goes out whether or not the lock is handed over.
		send(player, -1, "");
		boolean day = day((ServerLevel) player.level());
		if (gameTime - lock.gameTime() <= LOCK_TICKS
				&& visible((ServerLevel) player.level())
				&& lock.daytime() == day) {
			return lock.star();
		}
		return null;
	}

	/**
	 * Drop every lock that has expired, whose sky can no longer be seen, or
	 * whose half of the day has turned, and tell its client.
	 */
	public static void tickAll() {
		if (LOCKS.isEmpty()) {
			return;
		}
		// Removal goes through the iterator so that the map can be pruned while it is walked.
		Iterator<Map.Entry<UUID, Lock>> it = LOCKS.entrySet().iterator();
		while (it.hasNext()) {
			Lock lock = it.next().getValue();
			ServerLevel at = lock.level();
			// Each lock is judged against its own stored level, not the level its player is in
			// now.
			if (at.getGameTime() - lock.gameTime() > LOCK_TICKS || !visible(at)
					|| lock.daytime() != day(at)) {
				it.remove();
				send(lock.player(), -1, "");
			}
		}
	}

	private static void send(ServerPlayer player, int slot, String id) {
		// Nothing is sent to a player who cannot take the packet; server-side state changes
		// regardless.
		if (RimuNet.canSend(player, HyperionStarLockPayload.PACKET)) {
			RimuNet.send(player, new HyperionStarLockPayload(slot, id));
		}
	}

	/**
	 * Slots below BASE.size() are catalogue rows; higher slots count only the player's enabled,
	 * placed stars, starting from BASE.size(). Example: OWN = [A on, B off, C on] puts A at 6 and
	 * C at 7, and slot 8 returns null.
	 */
	public static Star starOf(ServerPlayer player, int index) {
		if (index < 0) {
			return null;
		}
		if (index < BASE.size()) {
			return BASE.get(index);
		}
		int slot = BASE.size();
		for (CustomStar c : OWN.getOrDefault(player.getUUID(), List.of())) {
			if (!c.on() || !c.placed()) {
				continue;
			}
			if (slot == index) {
				return customStar(c);
			}
			slot++;
		}
		return null;
	}

	/** Which slot THIS player knows a star by: real, their visible custom
	 *  list, or -1 when the custom star is not among them. */
	public static int indexOf(ServerPlayer player, Star star) {
		if (star == null) {
			return -1;
		}
		if (!star.custom()) {
			return BASE.indexOf(star);
		}
		// Slots are counted against this player's OWN list, so a custom star can have a different
		// slot here than it has in ALL.
		List<CustomStar> ownStars = OWN.getOrDefault(player.getUUID(), List.of());
		int slot = BASE.size();
		for (CustomStar c : ownStars) {
			if (star.id() != null && star.id().equals(c.id())) {
				return slot;
			}
			if (c.on() && c.placed()) {
				slot++;
			}
		}
		return -1;
	}

	/** What a lock remembers: the star, the tick and the half of the day it was
	 *  made in. The level and player are kept so {@link #tickAll} can judge the
	 *  lock and tell its client when it is dropped. */
	private record Lock(Star star, long gameTime, boolean daytime,
						ServerLevel level, ServerPlayer player) {
	}
}
