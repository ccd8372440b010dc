/*
 * Packs a list of CustomStar entries into one packet. The constructor keeps an unmodifiable copy,
 * write and read delegate to writeSheet and readSheet, and readStar rebuilds each star field by
 * field in exactly the order writeSheet emits them. writeSheet and readSheet are package-visible
 * so that CustomStarSyncPayload reuses the same layout. Any change on one side must be mirrored on
 * the other, or every later field is misread.
 */
package dev.ss22.hyperion.mc1201.net;

import cyou.rimuru.rimulib.mc1201.net.RimuPacket;

import dev.ss22.hyperion.mc1201.CustomStar;
import dev.ss22.hyperion.mc1201.HyperionStars;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * The whole list of custom stars in one packet.
 */
public final class CustomStarPayload {

    /**
     * Binds the custom_star channel to this class. Here write is an unbound instance method
     * reference taking the payload and the buffer, and read is a static factory.
     */
    public static final RimuPacket<CustomStarPayload> PACKET =
            RimuPacket.of(new ResourceLocation("shooting_star_ss22", "custom_star"),
                    CustomStarPayload.class, CustomStarPayload::write, CustomStarPayload::read);

    /** most stars written to or read from the wire */
    private static final int WIRE_MAX = 16;

    private final List<CustomStar> stars;

    public CustomStarPayload(List<CustomStar> stars) {
        // List.copyOf makes an unmodifiable copy and throws on null elements, so later edits to
        // the caller's list never reach the payload. A null list becomes empty.
        this.stars = stars == null ? List.of() : List.copyOf(stars);
    }

    public static CustomStarPayload of(List<CustomStar> stars) { return new CustomStarPayload(stars); }

    public List<CustomStar> stars() { return stars; }

    /** non-null stars, normalised, at most eight */
    public List<CustomStar> sheet() {
        // The loop keeps scanning after eight entries but adds nothing more, so the first eight
        // non-null stars win, in list order.
        List<CustomStar> out = new ArrayList<>(Math.min(stars.size(), HyperionStars.MAX_OWN));
        for (CustomStar star : stars) {
            if (star == null || out.size() >= HyperionStars.MAX_OWN) continue;
            out.add(star.normalise());
        }
        return out;
    }

    private void write(FriendlyByteBuf buf) { writeSheet(buf, stars); }

    private static CustomStarPayload read(FriendlyByteBuf buf) { return new CustomStarPayload(readSheet(buf)); }

    /** shared with {@link CustomStarSyncPayload}, so both use the same layout */
    static void writeSheet(FriendlyByteBuf buf, List<CustomStar> stars) {
        // The count sent and the loop both stop at WIRE_MAX, so a list of 20 sends a count of 16
        // and 16 entries.
        buf.m_130130_(Math.min(stars.size(), WIRE_MAX));
        for (int i = 0; i < stars.size() && i < WIRE_MAX; i++) {
            CustomStar c = stars.get(i);
            // Both strings pass 16 as their bound, matching the 16 that readStar passes when
            // reading them back.
            buf.m_130072_(c.id(), 16);
            buf.m_130072_(c.name(), 16);
            buf.writeByte(c.clazz());
            buf.writeFloat(c.suns());
            // Radius travels as a whole number of hundredths: 2.345 becomes round(234.5) = 235 and
            // reads back as 2.35, so finer detail is lost.
            buf.m_130130_(Math.round(c.radius() * 100f));
            buf.writeByte(c.nebula());
            buf.writeByte(c.hole());
            buf.writeDouble(c.distance());
            // The direction the star holds (zero while unplaced, so it stays unplaced) is narrowed
            // from double to float and written in the order readStar reads dx, dy and dz, then on.
            Vec3 d = c.placed() ? c.direction() : Vec3.f_82478_;
            buf.writeFloat((float) d.f_82479_);
            buf.writeFloat((float) d.f_82480_);
            buf.writeFloat((float) d.f_82481_);
            buf.writeBoolean(c.on());
        }
    }

    static List<CustomStar> readSheet(FriendlyByteBuf buf) {
        // The count read is capped at WIRE_MAX, the same cap the writer applies.
        int n = Math.min(buf.m_130242_(), WIRE_MAX);
        List<CustomStar> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(readStar(buf));
        return out;
    }

    private static CustomStar readStar(FriendlyByteBuf buf) {
        String id = buf.m_130136_(16);
        String name = buf.m_130136_(16);
        byte clazz = buf.readByte();
        float suns = buf.readFloat();
        // Divides by 100 to undo the hundredths scaling applied in writeSheet.
        float radius = buf.m_130242_() / 100f;
        byte nebula = buf.readByte();
        byte hole = buf.readByte();
        double distance = buf.readDouble();
        float dx = buf.readFloat();
        float dy = buf.readFloat();
        float dz = buf.readFloat();
        boolean on = buf.readBoolean();
        CustomStar star = new CustomStar().id(id).name(name).clazz(clazz).suns(suns)
                .radius(radius).nebula(nebula).hole(hole).distance(distance).on(on);
        // The direction is set through aim after the builder chain, and normalise runs last, so
        // every star read from the wire has already been normalised, as sheet() does for its
        // output.
        star.aim(new Vec3(dx, dy, dz));
        return star.normalise();
    }
}
