// Stand-in for Rimulib's Skill (1.21.1): one skill of a skill set, named by its id; the rest has defaults.
package cyou.rimuru.rimulib.mc1211.skill;

public interface Skill {
	String id();

	default String tier() {
		return "";
	}

	default String title() {
		return id();
	}

	/** The skill's colour, RGB. */
	default int color() {
		return 0xFFFFFF;
	}

	/** Ticks before the skill can be cast again after a cast that took place. */
	default int cooldown() {
		return 0;
	}

	default int duration() {
		return 0;
	}

	/** The GLFW key the skill's key mapping starts on, or -1 for none. */
	default int defaultKey() {
		return -1;
	}

	default Power power() {
		return Power.FIXED;
	}

	default float warnAbove() {
		return 0.0F;
	}
}
