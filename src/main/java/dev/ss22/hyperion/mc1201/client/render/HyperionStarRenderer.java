/*
 * Draws the frame's active effects and the sky stars in one world pass. render() fills three
 * reused builders: black void discs as triangles, and two quad batches for glow and glare. It
 * writes to them through HyperionGlowBatch sinks that go either straight to the builder or through
 * the glow atlas while a shader pack is on. It then submits them as void, glow, glare under the
 * level's pose. It also keeps the camera position and view-projection matrix of the last render,
 * which toScreen uses to project world points.
 */
package dev.ss22.hyperion.mc1201.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss22.hyperion.mc1201.client.HyperionFilm;
import dev.ss22.hyperion.mc1201.client.HyperionFx;
import dev.ss22.hyperion.mc1201.client.HyperionPostFx;
import dev.ss22.hyperion.mc1201.client.HyperionStarsClient;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class HyperionStarRenderer {

    /**
     * These builders are shared across frames. Each is begun in render() before any writing and
     * handed to its render type at the end.
     */
    private static final BufferBuilder WORLD_BUILDER = new BufferBuilder(65536);
    private static final BufferBuilder GLARE_BUILDER = new BufferBuilder(8192);
    private static final BufferBuilder VOID_BUILDER = new BufferBuilder(16384);
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static Vec3 lastCamera = Vec3.f_82478_;

    private HyperionStarRenderer() {}

    public static void render(PoseStack stack, Matrix4f projection, float partialTick, Camera camera) {
        boolean showSky = HyperionStarsClient.showing();
        if ((!HyperionFx.ACTIVE.isEmpty() || showSky) && HyperionRenderTypes.ready()) {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientLevel level = minecraft.f_91073_;
            if (level != null) {
                Vec3 eye = camera.m_90583_();
                // Projection times the current pose, kept for toScreen. It is applied to positions
                // taken relative to the camera.
                VIEW_PROJECTION.set(projection).mul(stack.m_85850_().m_252922_());
                lastCamera = eye;
                double backdrop = minecraft.f_91063_.m_172790_() * 0.9;
                double radius = minecraft.f_91066_.m_193772_() * 16.0;
                HyperionVisuals.Land ground = new HyperionVisuals.Land() {
                    @Override
                    public boolean has(double x, double z) {
                        // Chunk test from block coordinates: x = -1.5 floors to -2 and shifts to
                        // chunk -1, while x = 17 gives chunk 1.
                        return level.m_7232_(Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4);
                    }

                    @Override
                    public double surface(double x, double z) {
                        int bx = Mth.m_14107_(x);
                        int bz = Mth.m_14107_(z);
                        if (!level.m_7232_(bx >> 4, bz >> 4)) {
                            return Double.NaN;
                        }
                        int h = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                        // NaN means there is no usable ground: either the chunk is not loaded or
                        // the height is at or below the level's m_141937_ value.
                        return h <= level.m_141937_() ? Double.NaN : h;
                    }
                };
                boolean packAtlas = HyperionShaderPacks.active();
                // Both early returns come before any builder is begun, so no half-written buffer
                // is left behind.
                if (packAtlas && !HyperionGlowAtlas.ready()) {
                    return;
                }
                // Nothing is drawn here while any effect is being shown by the post pass.
                for (HyperionFx postFx : HyperionFx.ACTIVE) {
                    if (HyperionPostFx.framesShowing(postFx, partialTick)) {
                        return;
                    }
                }
                VertexFormat glowFormat = DefaultVertexFormat.f_85812_;
                BufferBuilder glowBuilder = WORLD_BUILDER;
                BufferBuilder glareBuilder = GLARE_BUILDER;
                // Glow and glare share the quad format. Voids use their own triangle format, which
                // matches the position-and-colour vertices that disc() writes.
                glowBuilder.m_166779_(VertexFormat.Mode.QUADS, glowFormat);
                glareBuilder.m_166779_(VertexFormat.Mode.QUADS, glowFormat);
                BufferBuilder voidBuilder = VOID_BUILDER;
                voidBuilder.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
                // While the film is foreign, the direct glare sink writes no vertices.
                boolean foreign = HyperionFilm.foreign();
                // With a shader pack, both batches write into the atlas sink instead, so the
                // foreign-film suppression applies only to the direct glare path.
                HyperionGlowBatch glow = new HyperionGlowBatch(packAtlas ? HyperionGlowAtlas.sink(glowBuilder) : direct(glowBuilder),
                        eye, camera.m_252775_(), camera.m_253028_(), backdrop);
                HyperionGlowBatch glare = new HyperionGlowBatch(packAtlas ? HyperionGlowAtlas.sink(glareBuilder) : direct(glareBuilder, !foreign),
                        eye, camera.m_252775_(), camera.m_253028_(), backdrop);
                for (HyperionFx fx : HyperionFx.ACTIVE) {
                    // Finished effects stay in ACTIVE but are skipped. Every other effect adds its
                    // glow and glare, then its void discs, then its title.
                    if (fx.finished()) {
                        continue;
                    }
                    fx.draw(glow, glare, partialTick, radius, ground);
                    voids(voidBuilder, fx, eye, camera.m_252775_(), camera.m_253028_());
                    HyperionStarTitle.draw(glow, fx, partialTick, radius);
                }
                if (showSky) {
                    // The gaze is the camera's view; without a player it falls back to +Z, which only
                    // changes which stars pass the culling cone.
                    Vec3 gaze = minecraft.f_91074_ == null ? new Vec3(0.0, 0.0, 1.0) : new Vec3(camera.m_253058_());
                    // Stars sit at 0.72 of the backdrop radius, but never nearer than 64 blocks.
                    HyperionSkyStars.draw(glare, eye, gaze, partialTick, Math.max(64.0, backdrop * 0.72));
                }
                // The pose is pushed onto the model-view stack so the camera-relative vertices
                // land in place. The pop and re-apply after submission restore it for later
                // rendering.
                PoseStack model = RenderSystem.getModelViewStack();
                model.m_85836_();
                model.m_252931_(stack.m_85850_().m_252922_());
                RenderSystem.applyModelViewMatrix();
                // Voids first, then glow, then glare.
                HyperionRenderTypes.VOID.m_276775_(voidBuilder, RenderSystem.getVertexSorting());
                (packAtlas ? HyperionRenderTypes.PACK_GLOW : HyperionRenderTypes.GLOW)
                        .m_276775_(glowBuilder, RenderSystem.getVertexSorting());
                (packAtlas ? HyperionRenderTypes.PACK_GLARE : HyperionRenderTypes.GLARE)
                        .m_276775_(glareBuilder, RenderSystem.getVertexSorting());
                model.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }

    private static void voids(BufferBuilder into, HyperionFx fx, Vec3 eye, Vector3f left, Vector3f up) {
        if (!fx.collapse()) {
            return;
        }
        HyperionVisuals.Hole hole = fx.visuals().hole();
        // A hole that is barely on or has almost no radius draws nothing.
        if (hole.on <= 0.01f || hole.radius <= 0.001) {
            return;
        }
        float strength = Math.min(1.0f, hole.on);
        // A wider faint disc around the edge, then the nearly opaque hole itself.
        disc(into, hole.at, hole.radius * 1.14, eye, left, up, 72, strength * 0.30f);
        disc(into, hole.at, hole.radius, eye, left, up, 96, strength * 0.985f);
    }

    // Camera-facing black triangle fan around the given centre.
    private static void disc(BufferBuilder into, Vec3 at, double radius, Vec3 eye, Vector3f left, Vector3f up, int sides, float alpha) {
        double cx = at.f_82479_ - eye.f_82479_;
        double cy = at.f_82480_ - eye.f_82480_;
        double cz = at.f_82481_ - eye.f_82481_;
        double ax = -left.x;
        double ay = -left.y;
        double az = -left.z;
        // Each step emits one triangle: the centre, then the rim points at this angle and the
        // next, so 96 sides write 288 vertices. The rim lies in the plane spanned by the reversed
        // left vector and up.
        for (int step = 0; step < sides; step += 1) {
            double a0 = step / (double) sides * Math.PI * 2.0;
            double a1 = (step + 1) / (double) sides * Math.PI * 2.0;
            double c0 = Math.cos(a0) * radius;
            double s0 = Math.sin(a0) * radius;
            double c1 = Math.cos(a1) * radius;
            double s1 = Math.sin(a1) * radius;
            into.m_5483_((float) cx, (float) cy, (float) cz).m_85950_(0.0f, 0.0f, 0.0f, alpha).m_5752_();
            into.m_5483_((float) (cx + ax * c0 + up.x * s0), (float) (cy + ay * c0 + up.y * s0), (float) (cz + az * c0 + up.z * s0)).m_85950_(0.0f, 0.0f, 0.0f, alpha).m_5752_();
            into.m_5483_((float) (cx + ax * c1 + up.x * s1), (float) (cy + ay * c1 + up.y * s1), (float) (cz + az * c1 + up.z * s1)).m_85950_(0.0f, 0.0f, 0.0f, alpha).m_5752_();
        }
    }

    // Writes glow vertices straight into the consumer at full brightness.
    private static HyperionGlowBatch.Sink direct(VertexConsumer into) {
        return direct(into, true);
    }

    private static HyperionGlowBatch.Sink direct(VertexConsumer into, boolean build) {
        // The returned sink keeps build fixed. When build is false it accepts and drops every
        // vertex, leaving the builder empty.
        return (x, y, z, u, v, r, g, b, a) -> {
            if (build) {
                into.m_5483_(x, y, z).m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(15728880).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
            }
        };
    }

    public static float[] toScreen(Vec3 at) {
        // A reference check against the initial zero vector: the result is null until render() has
        // stored a camera.
        if (lastCamera == Vec3.f_82478_) {
            return null;
        }
        Vec3 relative = at.m_82546_(lastCamera);
        Vector4f ndc = VIEW_PROJECTION.transform(new Vector4f((float) relative.f_82479_, (float) relative.f_82480_, (float) relative.f_82481_, 1.0f));
        // Returns normalised x and y plus a flag that is 1 when w is at most 0.0001, meaning the
        // point is at or behind the camera. w's magnitude is clamped so the division stays finite;
        // for example, a clip x of 1 with w of 2 gives 0.5.
        float w = Math.max(Math.abs(ndc.w), 0.0001f);
        return new float[] {ndc.x / w, ndc.y / w, ndc.w <= 0.0001f ? 1.0f : 0.0f};
    }

}
