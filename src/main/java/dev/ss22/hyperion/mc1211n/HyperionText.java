/*
 * Holds the translation keys for every piece of player-facing text: HUD phases and banners,
 * command feedback, range readouts, rotating tips and the custom-star screen. The get overloads
 * turn a key and up to two arguments into the plain string for the client's current language by
 * building a translatable component and flattening it. The constants are plain key strings that
 * must match entries in the mod's language files. The two nebula arrays are parallel tables
 * indexed by the same nebula number.
 */
package dev.ss22.hyperion.mc1211n;

import net.minecraft.network.chat.Component;

/**
 * Translation keys for the text the player reads in-game, and helpers that resolve them.
 */
public final class HyperionText {

	public static final String NAME = "ss22.hyperion.name";

	/** The wordmark shown on the HUD. */
	public static final String HUD_NAME = "ss22.hyperion.hud.name";

	/**
	 * Only holds constants and static helpers, so it is never instantiated.
	 */
	private HyperionText() {
	}

	/**
	 * Resolves the key every time it is called, so the result follows the language that is active
	 * at that moment; a caller that caches the string will not see a later language change.
	 */
	public static String get(String key) {
		// getString flattens the component to plain text, dropping any styling; a key with no
		// translation comes back as the key text itself.
		return Component.translatable(key).getString();
	}

	/**
	 * The argument fills the first placeholder in the translated format; a format with no
	 * placeholder ignores it.
	 */
	public static String get(String key, Object a) {
		return Component.translatable(key, a).getString();
	}

	/**
	 * The arguments fill the format's placeholders in order, a first and b second, unless the
	 * format uses numbered placeholders to reorder them.
	 */
	public static String get(String key, Object a, Object b) {
		return Component.translatable(key, a, b).getString();
	}

	// ----------------------------------------------------------------------
	// HUD phases, banners and the collapse card.
	// ----------------------------------------------------------------------

	public static final String PHASE_LOCK = "ss22.hyperion.hud.phase.lock";
	public static final String PHASE_ENTRY = "ss22.hyperion.hud.phase.entry";
	public static final String PHASE_DESCENT = "ss22.hyperion.hud.phase.descent";
	public static final String PHASE_IMPACT = "ss22.hyperion.hud.phase.impact";
	public static final String BANNER_STRIKE = "ss22.hyperion.hud.banner.strike";
	public static final String BANNER_ZERO = "ss22.hyperion.hud.banner.zero";
	public static final String COLLAPSE_TITLE = "ss22.hyperion.hud.collapse.title";
	public static final String COLLAPSE_LINE = "ss22.hyperion.hud.collapse.line";

	// ----------------------------------------------------------------------
	// Command feedback.
	// ----------------------------------------------------------------------

	public static final String CMD_COLLAPSE_GET = "ss22.hyperion.command.collapse.get";
	public static final String CMD_COLLAPSE_SET = "ss22.hyperion.command.collapse.set";

	// ----------------------------------------------------------------------
	// Warning and range readouts.
	// ----------------------------------------------------------------------

	public static final String WARN_INSIDE = "ss22.hyperion.hud.warn";
	public static final String RANGE = "ss22.hyperion.hud.range";
	public static final String FRONT = "ss22.hyperion.hud.front";

	// ----------------------------------------------------------------------
	// Tips, in rotation order.
	// ----------------------------------------------------------------------

	public static final String TIP_SPECTRUM = "ss22.hyperion.tips.spectrum";
	public static final String TIP_PICKER = "ss22.hyperion.tips.picker";
	public static final String TIP_COLLAPSE = "ss22.hyperion.tips.collapse";
	public static final String TIP_MORE = "ss22.hyperion.tips.more";
	/**
	 * Lists the tips in their rotation order; a tip key defined above but left out of this array
	 * is not part of that rotation.
	 */
	public static final String[] TIPS = {TIP_SPECTRUM, TIP_PICKER, TIP_COLLAPSE, TIP_MORE};

	// ----------------------------------------------------------------------
	// The custom-star screen.
	// ----------------------------------------------------------------------

	public static final String CUSTOM_SECTION_LIST = "ss22.hyperion.custom.section.list";
	public static final String CUSTOM_NEW = "ss22.hyperion.custom.new";
	public static final String CUSTOM_DROP = "ss22.hyperion.custom.drop";
	public static final String CUSTOM_EMPTY = "ss22.hyperion.custom.empty";
	public static final String CUSTOM_COUNT = "ss22.hyperion.custom.count";
	public static final String CUSTOM_COUNT_ONE = "ss22.hyperion.custom.count.one";
	public static final String CUSTOM_SECTION_STAR = "ss22.hyperion.custom.section.star";
	public static final String CUSTOM_SECTION_IMPACT = "ss22.hyperion.custom.section.impact";
	public static final String CUSTOM_SECTION_SKY = "ss22.hyperion.custom.section.sky";
	public static final String CUSTOM_NAME = "ss22.hyperion.custom.name";
	public static final String CUSTOM_SPECTRUM = "ss22.hyperion.custom.spectrum";
	public static final String CUSTOM_SIZE = "ss22.hyperion.custom.size";
	public static final String CUSTOM_UNIT_SUNS = "ss22.hyperion.custom.unit.suns";
	public static final String CUSTOM_RADIUS = "ss22.hyperion.custom.radius";
	public static final String CUSTOM_NEBULA = "ss22.hyperion.custom.nebula";
	public static final String CUSTOM_HOLE = "ss22.hyperion.custom.hole";
	public static final String CUSTOM_DISTANCE = "ss22.hyperion.custom.distance";
	public static final String CUSTOM_POSITION = "ss22.hyperion.custom.position";
	public static final String CUSTOM_ENABLED = "ss22.hyperion.custom.enabled";
	public static final String CUSTOM_ON = "ss22.hyperion.custom.on";
	public static final String CUSTOM_OFF = "ss22.hyperion.custom.off";
	public static final String CUSTOM_HELP = "ss22.hyperion.custom.help";
	public static final String CUSTOM_EDIT = "ss22.hyperion.custom.edit";
	public static final String CUSTOM_READY = "ss22.hyperion.custom.ready";
	public static final String CUSTOM_AIM_UP = "ss22.hyperion.custom.aim";
	public static final String CUSTOM_PLACED = "ss22.hyperion.custom.placed";
	public static final String ERR_NAME_EMPTY = "ss22.hyperion.custom.err.name.empty";
	public static final String ERR_NAME_LONG = "ss22.hyperion.custom.err.name.long";
	public static final String ERR_NAME_EDGE = "ss22.hyperion.custom.err.name.edge";
	public static final String ERR_NAME_GAP = "ss22.hyperion.custom.err.name.gap";
	public static final String ERR_NAME_CHARS = "ss22.hyperion.custom.err.name.chars";
	public static final String CUSTOM_ERR_NUMBER = "ss22.hyperion.custom.err.number";
	public static final String CUSTOM_ERR_RANGE = "ss22.hyperion.custom.err.range";
	public static final String CUSTOM_ERR_AIM = "ss22.hyperion.custom.err.aim";
	public static final String CUSTOM_ERR_FULL = "ss22.hyperion.custom.err.full";
	/**
	 * Every value here shares the "ss22.hyperion." prefix and must match a language-file entry
	 * exactly; renaming a value without updating those entries makes the game show the raw key.
	 */
	public static final String CUSTOM_ARMED = "ss22.hyperion.custom.armed";
	/** Full nebula names; the index matches CUSTOM_NEBULA_SHORT. */
	public static final String[] CUSTOM_NEBULA_NAME = {
			"ss22.hyperion.custom.nebula.dust",
			"ss22.hyperion.custom.nebula.ring",
			"ss22.hyperion.custom.nebula.bipolar",
			"ss22.hyperion.custom.nebula.veil",
			"ss22.hyperion.custom.nebula.jet",
	};
	/**
	 * Must keep the same length and order as CUSTOM_NEBULA_NAME, because one nebula index reads
	 * both arrays; a nebula added to only one array makes that index throw
	 * ArrayIndexOutOfBoundsException on the shorter one.
	 */
	public static final String[] CUSTOM_NEBULA_SHORT = {
			"ss22.hyperion.custom.nebula.dust.short",
			"ss22.hyperion.custom.nebula.ring.short",
			"ss22.hyperion.custom.nebula.bipolar.short",
			"ss22.hyperion.custom.nebula.veil.short",
			"ss22.hyperion.custom.nebula.jet.short",
	};
}
