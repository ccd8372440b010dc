/*
 * Holds one strike's parameters as an immutable value and pairs them with a wire codec: skill,
 * target position, seed, ground, radius, power, speed, collapse flag and a star description. write
 * sends the fields in a fixed order, and read rebuilds the object by passing buffer reads straight
 * into the constructor.
 */
package dev.ss22.hyperion.mc1211n.net;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The strike cue: everything the client needs to stage a strike, in one packet.
 */
public final class HyperionFxPayload {

    public static final RimuPacket<HyperionFxPayload> PACKET = RimuPacket.of(
            ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "strike_fx"),
            HyperionFxPayload.class,
            HyperionFxPayload::write,
            HyperionFxPayload::read);

    private final int skill;
    private final Vec3 target;
    private final long seed;
    private final int ground;
    /** Radius in hundredths of a block; see {@link #radiusBlocks}. */
    private final int radius;
    private final float power;
    private final float speed;
    private final boolean collapse;
    private final int star;
    /** Never {@code null}; empty when none was given. */
    private final String name;
    private final int clazz;
    private final int nebula;
    private final int hole;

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
        // Null becomes empty here so write can always encode the name.
        this.name = name == null ? "" : name;
        this.clazz = clazz;
        this.nebula = nebula;
        this.hole = hole;
    }

    public int skill() {
        return skill;
    }

    public Vec3 target() {
        return target;
    }

    public long seed() {
        return seed;
    }

    public int ground() {
        return ground;
    }

    /**
     * Converts the stored hundredths; for example, 250 gives 2.5 blocks.
     */
    public float radiusBlocks() {
        return radius / 100f;
    }

    public float power() {
        return power;
    }

    public float speed() {
        return speed;
    }

    public boolean collapse() {
        return collapse;
    }

    public int star() {
        return star;
    }

    public String name() {
        return name;
    }

    public int clazz() {
        return clazz;
    }

    public int nebula() {
        return nebula;
    }

    public int hole() {
        return hole;
    }

    /**
     * The field order here defines the wire format and must match the constructor parameter order
     * that read relies on.
     */
    private static void write(HyperionFxPayload p, FriendlyByteBuf buf) {
        buf.writeVarInt(p.skill);
        buf.writeDouble(p.target.x);
        buf.writeDouble(p.target.y);
        buf.writeDouble(p.target.z);
        buf.writeLong(p.seed);
        buf.writeVarInt(p.ground);
        buf.writeVarInt(p.radius);
        buf.writeFloat(p.power);
        buf.writeFloat(p.speed);
        buf.writeBoolean(p.collapse);
        buf.writeVarInt(p.star);
        // Names may be up to 32 characters, twice the limit CustomStarPayload uses for star names.
        buf.writeUtf(p.name, 32);
        // writeByte keeps only the low eight bits and readByte returns a signed byte, so clazz,
        // nebula and hole survive only within −128..127. For example, 200 is sent as 0xC8 and
        // reads back as −56.
        buf.writeByte(p.clazz);
        buf.writeByte(p.nebula);
        buf.writeByte(p.hole);
    }

    private static HyperionFxPayload read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads consume the buffer in write's
        // order. Reordering the constructor parameters would break decoding.
        return new HyperionFxPayload(
                buf.readVarInt(),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readLong(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readUtf(32),
                buf.readByte(),
                buf.readByte(),
                buf.readByte());
    }
}
