// Stand-in for Rimulib's Power (1.21.1): how far a skill's power can be tuned (min..max, starting at base),
// whether the power scales the skill, and the skill's reach at base power.
package cyou.rimuru.rimulib.mc1211.skill;

public record Power(float min, float max, float base, boolean scales, float reach) {
	public static final Power FIXED = new Power(1.0F, 1.0F, 1.0F, false, 0.0F);

	public float clamp(float power) {
		return Math.max(min, Math.min(max, power));
	}
}
