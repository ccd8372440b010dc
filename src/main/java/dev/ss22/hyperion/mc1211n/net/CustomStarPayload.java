/*
 * Carries an immutable list of custom stars over the network and encodes it in a fixed field order
 * that the sync payload shares. Writing sends at most the first 16 entries, and reading caps the
 * declared count again. Each decoded star is rebuilt through CustomStar's setters, aimed, and
 * normalised. sheet() then gives consumers at most eight non-null normalised stars.
 */
package dev.ss22.hyperion.mc1211n.net;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import dev.ss22.hyperion.mc1211n.CustomStar;
import dev.ss22.hyperion.mc1211n.HyperionStars;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The custom star sheet. At most {@value #WIRE_MAX} stars travel; the count is capped
 * on the wire, both when writing and when reading.
 */
public final class CustomStarPayload {

    /** Wire id {@code shooting_star_ss22:custom_star}. */
    public static final RimuPacket<CustomStarPayload> PACKET = RimuPacket.of(
            ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "custom_star"),
            CustomStarPayload.class, CustomStarPayload::write, CustomStarPayload::read);

    /** How many stars travel at most. */
    private static final int WIRE_MAX = 16;

    /**
     * Fixed at construction; stars() hands out this same list.
     */
    private final List<CustomStar> stars;

    /** {@code null} means no stars. */
    public CustomStarPayload(List<CustomStar> all) {
        // List.copyOf takes a snapshot, so later changes to the caller's list never reach the
        // payload. It returns an unmodifiable list and rejects null elements with a
        // NullPointerException.
        this.stars = all == null ? List.of() : List.copyOf(all);
    }

    public static CustomStarPayload of(List<CustomStar> all) {
        return new CustomStarPayload(all);
    }

    public List<CustomStar> stars() {
        return stars;
    }

    /** The first eight non-null stars, each re-normalised. */
    public List<CustomStar> sheet() {
        // Eight is a display cap below the wire cap of 16. For example, a payload of 12 stars
        // yields its first eight, each normalised, and the loop keeps scanning but adds nothing
        // further.
        List<CustomStar> out = new ArrayList<>(Math.min(stars.size(), HyperionStars.MAX_OWN));
        for (CustomStar s : stars) {
            if (s != null && out.size() < HyperionStars.MAX_OWN) {
                out.add(s.normalise());
            }
        }
        return out;
    }

    // -- (de)serialisation -------------------------------------------------

    private void write(FriendlyByteBuf buf) {
        writeSheet(buf, stars);
    }

    private static CustomStarPayload read(FriendlyByteBuf buf) {
        return new CustomStarPayload(readSheet(buf));
    }

    /**
     * The sheet wire format, shared with {@code CustomStarSyncPayload}: a varint count
     * (≤ {@link #WIRE_MAX}), then per star: id · name · byte clazz · f32 suns ·
     * varint radius·100 · byte nebula · byte hole · f64 distance · three f32 direction
     * components · bool on.
     */
    static void writeSheet(FriendlyByteBuf buf, List<CustomStar> list) {
        // The count written is the capped one, so it always matches the number of records the loop
        // emits: 20 stars write a count of 16, then 16 records.
        buf.writeVarInt(Math.min(list.size(), WIRE_MAX));
        for (int i = 0; i < list.size() && i < WIRE_MAX; i++) {
            CustomStar s = list.get(i);
            // Ids and names are limited to 16 characters here and in readStar. The two limits must
            // stay equal, or the reader rejects what the writer sent.
            buf.writeUtf(s.id(), 16);
            buf.writeUtf(s.name(), 16);
            buf.writeByte(s.clazz());
            buf.writeFloat(s.suns());
            // Radius travels as a rounded count of hundredths. For example, 1.237 is sent as 124
            // and reads back as 1.24, so any finer precision is lost.
            buf.writeVarInt(Math.round(s.radius() * 100f));
            buf.writeByte(s.nebula());
            buf.writeByte(s.hole());
            buf.writeDouble(s.distance());
            // The direction the star holds (zero while unplaced, so it stays unplaced), narrowed
            // from double to float for the wire.
            Vec3 d = s.placed() ? s.direction() : Vec3.ZERO;
            buf.writeFloat((float) d.x);
            buf.writeFloat((float) d.y);
            buf.writeFloat((float) d.z);
            buf.writeBoolean(s.on());
        }
    }

    /** Inverse of {@link #writeSheet}; the count caps at {@link #WIRE_MAX} on the reader too. */
    static List<CustomStar> readSheet(FriendlyByteBuf buf) {
        // Capping here bounds the list allocation and the loop to 16 records, even if the varint
        // claims more.
        int count = Math.min(buf.readVarInt(), WIRE_MAX);
        List<CustomStar> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            out.add(readStar(buf));
        }
        return out;
    }

    private static CustomStar readStar(FriendlyByteBuf buf) {
        // Fields are read in exactly the order writeSheet writes them. Changing one side without
        // the other shifts every later field.
        String id = buf.readUtf(16);
        String name = buf.readUtf(16);
        byte clazz = buf.readByte();
        float suns = buf.readFloat();
        float radius = buf.readVarInt() / 100f;
        byte nebula = buf.readByte();
        byte hole = buf.readByte();
        double distance = buf.readDouble();
        float ax = buf.readFloat();
        float ay = buf.readFloat();
        float az = buf.readFloat();
        boolean on = buf.readBoolean();
        // aim is applied after the setter chain and normalise comes last, so every decoded star
        // has passed the same normalisation that sheet() applies.
        CustomStar star = new CustomStar()
                .id(id).name(name).clazz(clazz).suns(suns).radius(radius)
                .nebula(nebula).hole(hole).distance(distance).on(on);
        star.aim(new Vec3(ax, ay, az));
        return star.normalise();
    }
}
