/*
 * Holds the translation keys for the Hyperion HUD, command replies, tips and custom-section
 * screens, and turns a key into plain display text. Callers pass one of these constants to a get
 * overload. With no arguments the key goes to Component.m_237115_; with one or two arguments they
 * are wrapped in an Object array and go to Component.m_237110_. Either way the overload returns
 * getString() of the result. Besides the constants and arrays the class keeps no state, and it
 * cannot be instantiated.
 */
package dev.ss22.hyperion.mc1201;

import net.minecraft.network.chat.Component;

public final class HyperionText {
    /**
     * Every value starts with ss22.hyperion and is looked up only when get runs, so changing a
     * value here changes which translation entry is read.
     */
    public static final String NAME = "ss22.hyperion.name";
    public static final String HUD_NAME = "ss22.hyperion.hud.name";
    public static final String PHASE_LOCK = "ss22.hyperion.hud.phase.lock";
    public static final String PHASE_ENTRY = "ss22.hyperion.hud.phase.entry";
    public static final String PHASE_DESCENT = "ss22.hyperion.hud.phase.descent";
    public static final String PHASE_IMPACT = "ss22.hyperion.hud.phase.impact";
    public static final String BANNER_STRIKE = "ss22.hyperion.hud.banner.strike";
    public static final String BANNER_ZERO = "ss22.hyperion.hud.banner.zero";
    public static final String COLLAPSE_TITLE = "ss22.hyperion.hud.collapse.title";
    public static final String COLLAPSE_LINE = "ss22.hyperion.hud.collapse.line";
    public static final String CMD_COLLAPSE_GET = "ss22.hyperion.command.collapse.get";
    public static final String CMD_COLLAPSE_SET = "ss22.hyperion.command.collapse.set";
    public static final String WARN_INSIDE = "ss22.hyperion.hud.warn";
    public static final String RANGE = "ss22.hyperion.hud.range";
    public static final String FRONT = "ss22.hyperion.hud.front";
    public static final String TIP_SPECTRUM = "ss22.hyperion.tips.spectrum";
    public static final String TIP_PICKER = "ss22.hyperion.tips.picker";
    public static final String TIP_COLLAPSE = "ss22.hyperion.tips.collapse";
    public static final String TIP_MORE = "ss22.hyperion.tips.more";
    /**
     * The four tip keys in a fixed order; any code that picks a tip by position depends on this
     * order and length, so a new tip needs its key added here as well.
     */
    public static final String[] TIPS = { TIP_SPECTRUM, TIP_PICKER, TIP_COLLAPSE, TIP_MORE };

    /**
     * Keys for the custom section: its headings, field labels, on/off words and status messages.
     */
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
    /**
     * The constant name and its key differ: the key ends in custom.aim.
     */
    public static final String CUSTOM_AIM_UP = "ss22.hyperion.custom.aim";
    public static final String CUSTOM_PLACED = "ss22.hyperion.custom.placed";

    /**
     * Keys for rejected custom input: five for a name (empty, long, edge, gap, chars), then
     * number, range, aim and full.
     */
    public static final String ERR_NAME_EMPTY = "ss22.hyperion.custom.err.name.empty";
    public static final String ERR_NAME_LONG = "ss22.hyperion.custom.err.name.long";
    public static final String ERR_NAME_EDGE = "ss22.hyperion.custom.err.name.edge";
    public static final String ERR_NAME_GAP = "ss22.hyperion.custom.err.name.gap";
    public static final String ERR_NAME_CHARS = "ss22.hyperion.custom.err.name.chars";
    public static final String CUSTOM_ERR_NUMBER = "ss22.hyperion.custom.err.number";
    public static final String CUSTOM_ERR_RANGE = "ss22.hyperion.custom.err.range";
    public static final String CUSTOM_ERR_AIM = "ss22.hyperion.custom.err.aim";
    public static final String CUSTOM_ERR_FULL = "ss22.hyperion.custom.err.full";
    public static final String CUSTOM_ARMED = "ss22.hyperion.custom.armed";

    /**
     * CUSTOM_NEBULA_NAME and CUSTOM_NEBULA_SHORT both list the same five kinds in the same order,
     * so one index picks a matching long and short key; a new kind must go into both at the same
     * position.
     */
    public static final String[] CUSTOM_NEBULA_NAME = {
            "ss22.hyperion.custom.nebula.dust",
            "ss22.hyperion.custom.nebula.ring",
            "ss22.hyperion.custom.nebula.bipolar",
            "ss22.hyperion.custom.nebula.veil",
            "ss22.hyperion.custom.nebula.jet",
    };
    public static final String[] CUSTOM_NEBULA_SHORT = {
            "ss22.hyperion.custom.nebula.dust.short",
            "ss22.hyperion.custom.nebula.ring.short",
            "ss22.hyperion.custom.nebula.bipolar.short",
            "ss22.hyperion.custom.nebula.veil.short",
            "ss22.hyperion.custom.nebula.jet.short",
    };

    /**
     * Private so the class stays a static-only holder.
     */
    private HyperionText() {
    }

    /**
     * The result is a plain String, so any style carried by the Component is dropped.
     */
    public static String get(final String key) {
        return Component.m_237115_(key).getString();
    }

    /**
     * Even a null arg still yields a one-element array, so the call always carries one argument.
     */
    public static String get(final String key, final Object arg) {
        return Component.m_237110_(key, new Object[] { arg }).getString();
    }

    /**
     * The arguments keep their order in the array: arg first, then arg2.
     */
    public static String get(final String key, final Object arg, final Object arg2) {
        return Component.m_237110_(key, new Object[] { arg, arg2 }).getString();
    }

}
