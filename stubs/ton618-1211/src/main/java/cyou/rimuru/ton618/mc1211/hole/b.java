// Stand-in for TON 618's hole skill (1.21.1, its own short name `b`): the one instance, `a`, and the
// effect index its payloads carry.
package cyou.rimuru.ton618.mc1211.hole;

public final class b {
	public static final b a = new b(0);

	/** The effect index of this skill's payloads. */
	public final int index;

	private b(int index) {
		this.index = index;
	}
}
