/*
 * Draws the star map over the game view. render projects every star of the current phase (day or
 * night) onto the screen. It then places the name labels one at a time, pushing each one down
 * until it stops overlapping the labels already placed. Last, it draws hairlines, labels, and the
 * reticle and info card for the star under the crosshair. The card's open amount, the star it
 * belongs to and the last frame time are static state carried between frames, and all three are
 * reset whenever the map is hidden.
 */
package dev.ss22.hyperion.mc1211n.client;

import cyou.rimuru.rimulib.mc1211.client.api.UiApi;

import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

/**
 * The star map. Every visible star gets its name drawn small and dim under it,
 * nudged down until it no longer overlaps a name placed before it. The star you
 * are aimed at gets a reticle, and beside it a slim card that eases open and
 * closed rather than flashing on.
 */
public final class HyperionStarHud {
    private static final float NAME_CAP = 2.3F;  // drop from the label top to the letters
    /**
     * Divided by LABEL_EM to get the scale handed to UiApi, so names draw at about 0.35 of the
     * reference size.
     */
    private static final float NAME_EM = 3.2857144F;   // name size, against LABEL_EM
    private static final float LABEL_EM = 9.5F;   // reference height of the rest
    private static final float TRACK = 0.6F;   // extra gap between letters, at reference

    /**
     * Used by clash as the vertical overlap distance: label tops 4 or more pixels apart never
     * collide.
     */
    private static final int NAME_BOX_H = 4;     // pixels of sky a name needs
    private static final int NAME_STEP = 5;     // px added per nudge; more than the height, so neighbours really part
    /**
     * At most seven nudges, so a label ends at most 35 px below its default spot, and in a crowded
     * patch it can still overlap after the last try.
     */
    private static final int NAME_TRIES = 7;
    private static final float HEAD_EM = 10.2F;
    private static final float BODY_EM = 9.2F;
    // the whole card scales down after layout, so the geometry stays simple while
    // the type stops filling half the screen.
    private static final float CARD_SCALE = 0.78F;
    /**
     * Horizontal margin on each side of the card at unscaled size, and the inset of its rules and
     * lock bar.
     */
    private static final int PAD = 10;
    /**
     * Unscaled card height; the rows inside sit at fixed offsets from 8 to 77, so they must stay
     * below this.
     */
    private static final int CARD_H = 80;

    /** 0..1 how far the card is open. */
    private static float open;
    /**
     * Index of the star the card is easing toward, or -1; a change restarts open from 0.
     */
    private static int openOf = -1;
    /**
     * System.nanoTime of the previous delta() call; 0 means there was no previous frame.
     */
    private static long stamp;
    /** Within this many degrees of the view centre a star counts as centred. */
    private static final double SETTLE_DEGREES = 5.0;

    private HyperionStarHud() {}

    /**
     * Works in three passes over parallel per-star arrays: project and colour every visible star,
     * lay out the labels against each other, then draw. Pass two must finish before any drawing,
     * because a label's final position depends on every label placed before it.
     */
    public static void render(GuiGraphics graphics, float partialTick) {
        // Clearing stamp as well means delta() will not measure the whole hidden gap as one frame when
        // the map comes back.
        if (!HyperionStarsClient.showing()) {
            open = 0F;
            openOf = -1;
            stamp = 0L;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        float alpha = HyperionStarsClient.strength(partialTick);
        // Unlike the hidden case above, a faint map keeps its card state and only skips drawing.
        if (alpha <= 0.05F) return;

        boolean daytime = HyperionStars.day(mc.level.getDayTime());
        double time = mc.level.getDayTime() + partialTick;
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        float aspect = (float) w / (float) h;
        Vec3 look = mc.player.getViewVector(partialTick);
        Vec3 sun = HyperionSkyProgram.sunDirection(partialTick);
        // Any negative result is treated as no star picked throughout this method.
        int aimed = HyperionStars.looking(look, 9.0, time, daytime, sun);
        int locked = HyperionStarsClient.locked();
        // Strength is boosted by 1.4 before clamping, so from 0.72 up it is already fully opaque
        // (255); strength 0.5 gives 178.
        int base = (int) (255 * Math.min(1.0F, alpha * 1.4F));

        // one star at a time gets the card, and switching eases rather than snaps
        if (aimed != openOf) {
            openOf = aimed;
            open = 0F;
        }
        float easeTarget = aimed >= 0 ? 1.0F : 0.0F;
        // Exponential ease: each frame closes 13·dt of the remaining gap, about 21% at 60 fps; because
        // dt is capped at 0.1, a long stall gives a factor of 1.3, which is clamped to 1 and jumps
        // straight to the target.
        open += (easeTarget - open) * Math.min(1.0F, delta() * 13F);
        // Snaps the tail to exactly 0 so a closing card does not creep forever toward zero.
        if (open < 0.004F && easeTarget == 0F) open = 0F;

        // Every array is indexed by the star's position in ALL; skipped stars keep default values with
        // shown false, and later passes test shown before reading anything else.
        int count = HyperionStars.ALL.size();
        int[] sx = new int[count];
        int[] sy = new int[count];
        int[] glow = new int[count];
        int[] name = new int[count];
        int[] colour = new int[count];
        float[] nameW = new float[count];
        float[] closeness = new float[count];
        float[] visibility = new float[count];
        String[] nameText = new String[count];
        boolean[] shown = new boolean[count];
        boolean[] settled = new boolean[count];
        boolean[] held = new boolean[count];
        float nameScale = NAME_EM / LABEL_EM;

        for (int i = 0; i < count; i++) {
            HyperionStars.Star star = HyperionStars.ALL.get(i);
            if (star.daytime() != daytime) continue;
            // daytime stars ride the sun; the others follow their own track.
            Vec3 direction = star.daytime() ? sun : HyperionStars.direction(i, time);
            // Night stars whose height component is at or below 0.015 count as under the horizon.
            if (!star.daytime() && direction.y <= HyperionStars.HORIZON) continue;
            float[] unit = project(direction, look, aspect);
            if (unit == null) continue;
            sx[i] = Math.round(unit[0] * w);
            sy[i] = Math.round(unit[1] * h);
            // The dot product is clamped to -1..1 so rounding cannot push acos out of its domain and
            // give NaN.
            double degree = Math.toDegrees(Math.acos(Math.max(-1D, Math.min(1D, direction.dot(look)))));
            // Falls off linearly with angle: 0° gives 1, 2.5° gives 0.5, and 5° or more gives 0.
            closeness[i] = (float) Math.max(0D, Math.min(1D, 1D - degree / SETTLE_DEGREES));
            settled[i] = degree <= SETTLE_DEGREES;
            visibility[i] = edgeFade(unit[0], unit[1]);
            boolean eye = i == aimed;
            nameText[i] = star.name().toUpperCase(Locale.ROOT);
            colour[i] = eye ? 0xFFFFFF
                    : i == locked ? star.colour()   // a pinned star keeps its own colour
                            : daytime ? 0xFFE6A0 : 0xC3CFE3;   // a quiet wash, warm by day and cool by night
            // only the word you are lining up is bright; everything else steps back.
            glow[i] = (int) (base * visibility[i] * (eye ? 1.0F : 0.72F));
            nameW[i] = tracked(graphics, nameText[i], nameScale);
            name[i] = sy[i] + 9;   // the label sits nine down the glass, below the reticle
            shown[i] = true;
        }

        // place the words one at a time, so each check can see every label that
        // comes before it.
        for (int pass = 0; pass < count; pass++) {
            // Pass 0 takes the aimed star if it is visible; every later pass takes the want-th shown
            // star in index order, leaving out the aimed one. Example: aimed 3 with stars {1,3,5} shown
            // gives pass 0 → 3, pass 1 → 1, pass 2 → 5, and pass 3 finds nothing.
            int place = -1;
            if (pass == 0 && aimed >= 0 && aimed < count && shown[aimed]) {
                held[aimed] = true;   // pinned where the reticle is, and everything yields
                place = aimed;
            } else {
                int want = pass - (aimed >= 0 && aimed < count && shown[aimed] ? 1 : 0);
                int skip = 0;
                for (int star = 0; star < count; star++) {
                    if (!shown[star] || star == aimed) continue;
                    if (skip++ == want) { place = star; break; }
                }
            }
            // There are as many passes as stars, so once the visible ones are used up the rest find
            // nothing.
            if (place < 0) continue;
            // Only labels already marked held are tested, so a label moves only for labels placed before
            // it; the aimed label is placed first and never moves.
            for (int s = 0; s < NAME_TRIES && clash(place, sx, name, nameW, held); s++) {
                name[place] += NAME_STEP;
            }
            held[place] = true;
        }

        for (int i = 0; i < count; i++) {
            if (!shown[i]) continue;
            int x = sx[i];
            int y = sy[i];
            int c = colour[i];
            // a hairline from the reticle down to its word.
            graphics.fill(x, y + 7, x + 1, name[i], argb((int) (glow[i] * 0.45F), c));
            label(graphics, nameText[i], x, name[i], glow[i], c);
            // Only the aimed star gets the reticle and card.
            if (i != aimed) continue;

            int[] arm = reticle(graphics, x, y, i == locked ? HyperionStars.ALL.get(i).colour() : 0xFFFFFF,
                    base, closeness[i], settled[i], i == locked);
            if (open > 0.01F) {
                // the card sits beside the reticle, so it never covers the star you are aiming at.
                card(graphics, arm[0], arm[1], w, h, HyperionStars.ALL.get(i), i == locked,
                        settled[i], base, open);
            }
        }
    }

    /** Does this name collide with another that is already placed? */
    private static boolean clash(int me, int[] sx, int[] name, float[] nameW, boolean[] placed) {
        for (int other = 0; other < placed.length; other++) {
            if (!placed[other] || other == me) continue;
            // Labels are centred on sx, so they overlap horizontally when the centre gap is less than
            // half their summed widths; for widths 20 and 30 that is any gap under 25.
            if (Math.abs(sx[me] - sx[other]) * 2F >= nameW[me] + nameW[other]) continue;
            // Vertical test on label tops: 4 px or more apart in either order means no collision.
            if (name[me] >= name[other] + NAME_BOX_H || name[other] >= name[me] + NAME_BOX_H) continue;
            return true;
        }
        return false;
    }

    /**
     * One word of the sky, centred on {@code cx} and drawn letter by letter with
     * extra tracking, over a faint dark copy shifted down and right.
     */
    private static void label(GuiGraphics graphics, String word, int cx, int top,
            int alpha, int colour) {
        float em = NAME_EM / LABEL_EM;
        float y = top + NAME_CAP;
        // Starts half the tracked width left of the centre, so the laid-out word is centred on cx.
        float x = cx - tracked(graphics, word, em) / 2F;
        for (int i = 0; i < word.length(); i++) {
            String glyph = word.substring(i, i + 1);
            // Blanks advance the pen like any letter but draw neither copy.
            if (glyph.isBlank()) { x += UiApi.measure(graphics, UiApi.Font.LABEL, glyph, em) + TRACK; continue; }
            // The dark copy is drawn first at 55% alpha so the coloured glyph lands on top of it.
            UiApi.text(graphics, UiApi.Font.LABEL, glyph, x + 0.575F, y + 0.575F, 0F, em, argb((int) (alpha * 0.55F), 0x000000));
            UiApi.text(graphics, UiApi.Font.LABEL, glyph, x, y, 0F, em, argb(alpha, colour));
            x += UiApi.measure(graphics, UiApi.Font.LABEL, glyph, em) + TRACK;
        }
    }

    /** Width of a word drawn letter by letter. */
    private static float tracked(GuiGraphics graphics, String word, float em) {
        // Tracking goes only between letters, so n letters add n−1 gaps and an empty word measures 0.
        float width = Math.max(0, word.length() - 1) * TRACK;
        for (int i = 0; i < word.length(); i++) {
            width += UiApi.measure(graphics, UiApi.Font.LABEL, word.substring(i, i + 1), em);
        }
        return width;
    }

    /**
     * Turns a size into a UiApi scale by dividing by LABEL_EM (BODY_EM 9.2 gives about 0.97) and
     * draws 70% of the size lower than y.
     */
    private static void text(GuiGraphics graphics, String line, float x, float y, float size, int colour) {
        // size is given relative to LABEL_EM.
        UiApi.text(graphics, UiApi.Font.LABEL, line, x, y + size * 0.7F, 0F, size / LABEL_EM, colour);
    }

    /**
     * Uses the same size-to-scale rule as text, so measured widths match drawn text.
     */
    private static float textWidth(GuiGraphics graphics, String line, float size) {
        return UiApi.measure(graphics, UiApi.Font.LABEL, line, size / LABEL_EM);
    }

    /**
     * A thin-stroked reticle: four corner brackets one pixel wide that close in
     * as you centre, two side ticks that fade in near the centre, and a bar
     * underneath when the star is yours. Returns the point the card attaches to.
     */
    private static int[] reticle(GuiGraphics graphics, int x, int y, int colour, int alpha,
            float closeness, boolean settled, boolean mine) {
        // A locked star draws at least as bright as one 0.85 close, even when aimed off-centre.
        float tighten = Math.max(closeness, mine ? 0.85F : 0F);
        // Closeness 0 gives a half-length of 9, closeness 1 gives 6.
        int arm = 6 + Math.round(3.0F * (1.0F - closeness));   // half-length, closing in as you centre
        // Length of each bracket stroke.
        int arm0 = 3;
        // not centred yet is still clearly there, only dimmer.
        int line = (int) (alpha * (0.5F + 0.5F * (tighten * (settled ? 1.0F : 0.55F))));
        int co = argb(line, colour);
        // four brackets in the corners, one stroke wide.
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                // Each corner gets a horizontal and a vertical three-pixel stroke that meet at the corner
                // at distance arm from the centre.
                int hx = sx < 0 ? x - arm : x + arm - arm0;
                int hy = sy < 0 ? y - arm : y + arm - 1;
                graphics.fill(hx, hy, hx + arm0, hy + 1, co);
                int vx = sx < 0 ? x - arm : x + arm - 1;
                int vy = sy < 0 ? y - arm : y + arm - arm0;
                graphics.fill(vx, vy, sx < 0 ? x - arm + 1 : x + arm, vy + arm0, co);
            }
        }
        // side ticks that fade in as the star nears the centre.
        float tickFade = Math.max(0F, (closeness - 0.62F) / 0.38F);
        if (tickFade > 0.01F) {
            int tick = (int) (line * tickFade * 0.9F);
            int gap = arm + 3;
            graphics.fill(x - gap - 2, y, x - gap, y + 1, argb(tick, colour));
            graphics.fill(x + gap, y, x + gap + 2, y + 1, argb(tick, colour));
        }
        // a bar under the reticle marks the locked star.
        if (mine) graphics.fill(x - 3, y + arm + 3, x + 4, y + arm + 4, argb((int) (alpha * 0.85F), colour));
        return new int[] {x + arm, y};   // the bracket's right edge - where the card plugs in
    }

    /**
     * A dark panel with a stripe in the star's colour down the edge, placed
     * beside the reticle and flipped to the left when there is no room on the
     * right, and kept on the glass. It is built at full size, then the whole of
     * it scales down to {@link #CARD_SCALE}.
     */
    private static void card(GuiGraphics graphics, int ax, int ay, int screenW, int screenH,
            HyperionStars.Star star, boolean mine, boolean settled, int alpha, float open) {
        String title = star.name().toUpperCase(Locale.ROOT);
        String spectrum = star.spectrum();
        String[][] facts = {
            {"DISTANCE", star.distance()},
            {"RADIUS", star.size()},
            {"BLAST", Math.round(star.radius()) + " block radius"},
        };
        // Lock outranks settled, and settled outranks the plain hint.
        String warning = mine ? "LOCKED  \u00b7  CLICK THE GROUND" : settled ? "RIGHT-CLICK TO LOCK" : "CENTRE ON THE STAR";

        // size it to its longest line, then leave real gutters.
        float labels = 0F;
        float values = 0F;
        for (String[] row : facts) {
            labels = Math.max(labels, textWidth(graphics, row[0], BODY_EM));
            values = Math.max(values, textWidth(graphics, row[1], BODY_EM));
        }
        // the action line is always sized by its locked form.
        float warn = textWidth(graphics, "LOCKED  \u00b7  CLICK THE GROUND", BODY_EM);
        // The widest of the heading (+4), the spectrum line, label + 14 + value, and the action line.
        int widest = Math.round(Math.max(Math.max(textWidth(graphics, title, HEAD_EM) + 4F, textWidth(graphics, spectrum, BODY_EM)),
                Math.max(labels + 14F + values, warn)));
        int w = widest + PAD * 2;
        // the real footprint, after the scale below.
        int dw = Math.round(w * CARD_SCALE);
        int dh = Math.round(CARD_H * CARD_SCALE);

        // Sit to the right of the reticle while there is room, otherwise flip to the
        // left - never on top of the sky you are lining up on, and never off the glass.
        boolean right = ax + 16 + dw <= screenW - 6;
        int x = right ? ax + 16 : ax - 16 - dw;
        // Clamping still applies after a flip, so a card too wide for either side is pinned 6 px from
        // an edge.
        x = Math.max(6, Math.min(screenW - dw - 6, x));
        // Centred on the attach point, sitting 4 px lower when closed and rising into place as open
        // reaches 1.
        int y = Math.max(6, Math.min(screenH - dh - 6, Math.round(ay - dh / 2F + (1F - open) * 4F)));

        int a = (int) (alpha * open);
        // a hairline from the reticle to the card, on the side the card took.
        int bridgeFrom = right ? ax + 2 : x + dw + 2;
        int bridgeTo = right ? x - 3 : ax - 2;
        graphics.fill(bridgeFrom, Math.max(6, Math.min(screenH - 1, ay)),
                bridgeTo, Math.max(7, Math.min(screenH, ay + 1)),
                argb((int) (a * 0.45F), 0x6E86A4));
        // shrink the whole composition about the corner.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0F);
        graphics.pose().scale(CARD_SCALE, CARD_SCALE, 1F);

        graphics.fillGradient(0, 0, w, CARD_H, argb((int) (a * 0.82F), 0x0B1220), argb((int) (a * 0.58F), 0x05080F));
        graphics.fill(0, 0, 2, CARD_H, argb((int) (a * 0.95F), star.colour()));       // the star's own colour, down the edge
        frame(graphics, 0, 0, w, CARD_H, argb((int) (a * 0.55F), 0x2B3A4E));

        text(graphics, title, 12, 8, HEAD_EM, argb(a, star.colour()));
        // the spectral class, one line under the name.
        text(graphics, spectrum, 12, 19, BODY_EM, argb((int) (a * 0.72F), 0x93A6BC));
        graphics.fill(PAD, 28, w - PAD, 29, argb((int) (a * 0.45F), 0x33445C));
        for (int i = 0; i < facts.length; i++) {
            // Rows at 34, 43 and 52, which stay inside the rules at 28 and 61.
            int ry = 34 + i * 9;
            text(graphics, facts[i][0], 12, ry, BODY_EM, argb((int) (a * 0.60F), 0x7E90A8));
            // Values are right-aligned to 2 px inside the padding.
            text(graphics, facts[i][1], w - PAD - 2 - textWidth(graphics, facts[i][1], BODY_EM), ry, BODY_EM, argb((int) (a * 0.92F), 0xD9E4F2));
        }
        graphics.fill(PAD, 61, w - PAD, 62, argb((int) (a * 0.45F), 0x33445C));

        // the action line at the foot of the card; while locked, a bar under it
        // shows how much of the lock is left.
        int action = mine ? 0xFFC984 : settled ? 0x9ED9F0 : 0x93A6BC;
        text(graphics, warning, 12, 65, BODY_EM, argb(a, action));
        if (mine) {
            // Runs from 1 to 0 over 400 ticks; with an inner width of 100 and 0.25 left, 25 px are
            // filled.
            float left = HyperionStarsClient.lockLeft(0F);
            int filled = Math.round((w - PAD * 2) * left);
            graphics.fill(PAD, 75, w - PAD, 77, argb((int) (a * 0.22F), 0xFFC984));
            if (filled > 0) graphics.fill(PAD, 75, PAD + filled, 77, argb((int) (a * 0.85F), 0xFFB964));
        }
        // Pops the transform pushed above so later drawing is not scaled.
        graphics.pose().popPose();
    }

    /** 1.0 in the middle of the glass, 0.0 at a thin ring along the edge. */
    private static float edgeFade(float u, float v) {
        // Distance to the nearest edge in unit coordinates; 0.03 gives 0.5. Since project rejects
        // anything within 0.01 of an edge, a drawn star never fades below about 0.17.
        float edge = Math.min(Math.min(u, 1F - u), Math.min(v, 1F - v));
        final float fadeWidth = 0.06F;
        return Math.max(0F, Math.min(1F, edge / fadeWidth));
    }

    private static float delta() {
        long now = System.nanoTime();
        // The first frame after a reset is assumed to last 16 ms.
        float dt = stamp == 0L ? 0.016F : (now - stamp) / 1_000_000_000F;
        stamp = now;
        // The cap keeps a hitch from making the ease factor exceed 1 by much.
        return Math.max(0F, Math.min(0.1F, dt));
    }

    /** Project a direction onto the glass at 0..1 in each axis, or null behind us or near the edge. */
    private static float[] project(Vec3 direction, Vec3 look, float aspect) {
        // Builds the side axis from look and world up, but switches to the z axis when looking almost
        // straight up or down, where that cross product would nearly vanish.
        Vec3 side = look.cross(Math.abs(look.y) > 0.999 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(look).normalize();
        double x = direction.dot(side);
        double y = direction.dot(up);
        double z = direction.dot(look);
        // Directions at or behind the view plane have no screen position.
        if (z <= 0.001) return null;
        Integer fovSetting = Minecraft.getInstance().options.fov().get();
        // Half the vertical field of view from the options, taken as a tangent so x/z and y/z map
        // linearly to the screen.
        float fov = (float) Math.tan(Math.toRadians(fovSetting.intValue()) * 0.5);
        // Horizontal reach is widened by the aspect ratio; a direction straight ahead lands at 0.5.
        float u = (float) ((x / z) / ((double) fov * aspect) * 0.5 + 0.5);
        // Flipped so that up on screen means a smaller v.
        float v = (float) (0.5 - (y / z) / fov * 0.5);
        if (u < 0.01F || u > 0.99F || v < 0.01F || v > 0.99F) return null;
        return new float[] {u, v};
    }

    /** A one-pixel outline. */
    private static void frame(GuiGraphics graphics, int x0, int y0, int x1, int y1, int colour) {
        // The vertical strips are inset by one pixel so the corners are not filled twice.
        graphics.fill(x0, y0, x1, y0 + 1, colour);
        graphics.fill(x0, y1 - 1, x1, y1, colour);
        graphics.fill(x0, y0 + 1, x0 + 1, y1 - 1, colour);
        graphics.fill(x1 - 1, y0 + 1, x1, y1 - 1, colour);
    }

    private static int argb(int alpha, int rgb) {
        // Only alpha is clamped; rgb is ORed in as given, so callers pass 24-bit colours.
        return (Math.max(0, Math.min(255, alpha)) << 24) | rgb;
    }
}
