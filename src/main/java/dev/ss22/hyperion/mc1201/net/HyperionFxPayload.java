/*
 * Carries one strike effect as thirteen fields, which write emits in a fixed order and read
 * consumes in the same order, feeding them straight into the constructor. The radius is held as an
 * int of hundredths and converted to blocks only by radiusBlocks. The name is never null. The
 * other accessors return the stored values unchanged.
 */
package dev.ss22.hyperion.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The strike, as data. The radius travels in hundredths of a block.
 */
public final class HyperionFxPayload {

    public static final RimuPacket<HyperionFxPayload> PACKET =
            RimuPacket.of(new ResourceLocation("shooting_star_ss22", "strike_fx"),
                    HyperionFxPayload.class, HyperionFxPayload::write, HyperionFxPayload::read);

    private final int skill;
    private final Vec3 target;
    private final long seed;
    private final int ground;
    /**
     * Hundredths of a block: 250 means 2.5 blocks once read through radiusBlocks.
     */
    private final int radius;
    private final float power;
    private final float speed;
    private final boolean collapse;
    private final int star;
    private final String name;
    private final int clazz, nebula, hole;

    public HyperionFxPayload(int skill, Vec3 target, long seed, int ground, int radius,
                             float power, float speed, boolean collapse,
                             int star, String name, int clazz, int nebula, int hole) {
        this.skill = skill;
        this.target = target;
        this.seed = seed;
        this.ground = ground;
        this.radius = radius;
        this.power = power;
        this.speed = speed;
        this.collapse = collapse;
        this.star = star;
        // A null name is stored as empty, so write never receives a null string.
        this.name = name == null ? "" : name;
        this.clazz = clazz;
        this.nebula = nebula;
        this.hole = hole;
    }

    public int skill() { return skill; }

    public Vec3 target() { return target; }

    public long seed() { return seed; }

    public int ground() { return ground; }

    public float radiusBlocks() { return radius / 100f; }

    public float power() { return power; }

    public float speed() { return speed; }

    public boolean collapse() { return collapse; }

    public int star() { return star; }

    public String name() { return name; }

    public int clazz() { return clazz; }

    public int nebula() { return nebula; }

    public int hole() { return hole; }

    private static void write(HyperionFxPayload p, FriendlyByteBuf buf) {
        buf.m_130130_(p.skill);
        buf.writeDouble(p.target.f_82479_);
        buf.writeDouble(p.target.f_82480_);
        buf.writeDouble(p.target.f_82481_);
        buf.writeLong(p.seed);
        buf.m_130130_(p.ground);
        buf.m_130130_(p.radius);
        buf.writeFloat(p.power);
        buf.writeFloat(p.speed);
        buf.writeBoolean(p.collapse);
        buf.m_130130_(p.star);
        // The name uses a bound of 32 on both sides, unlike the 16 used for star names.
        buf.m_130072_(p.name, 32);
        // The three codes go out as single bytes, so only the low eight bits are kept, and
        // readByte returns them signed. A value of 200 therefore arrives as -56; only values from
        // -128 to 127 survive unchanged.
        buf.writeByte(p.clazz);
        buf.writeByte(p.nebula);
        buf.writeByte(p.hole);
    }

    private static HyperionFxPayload read(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads consume the buffer in
        // the order write filled it. Reordering these arguments or the constructor parameters
        // shifts every later field.
        return new HyperionFxPayload(buf.m_130242_(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readLong(), buf.m_130242_(), buf.m_130242_(),
                buf.readFloat(), buf.readFloat(), buf.readBoolean(),
                buf.m_130242_(), buf.m_130136_(32),
                buf.readByte(), buf.readByte(), buf.readByte());
    }
}
