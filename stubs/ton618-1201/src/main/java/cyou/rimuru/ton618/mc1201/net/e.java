// Stand-in for TON 618's effect payload (1.20.1, its own short name `e`): which effect, who cast it,
// where it starts and where its centre is, the caster's yaw, and its strength; the other parts are
// carried and not read here.
package cyou.rimuru.ton618.mc1201.net;

public record e(int index, int entity, double x, double y, double z, double cx, double cy, double cz,
    float yaw, long time, int[] targets, int mode, float power, float scale) {}
