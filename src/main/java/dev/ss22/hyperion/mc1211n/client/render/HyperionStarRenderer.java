/*
 * Builds and draws one frame of effect geometry: active effects, their black void discs, titles
 * and sky star glows, all positioned relative to the camera. Vertices go into three builders over
 * reused static arenas: world and glare quads, in entity format when a shader pack is active and
 * position/texture/colour otherwise, and void triangles. After filling, the given model-view is
 * pushed and the meshes are drawn void, then world, then glare. render also stores the combined
 * view-projection and camera position that toScreen uses later to project world points, so
 * toScreen returns null until a render call has got that far.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.ss22.hyperion.mc1211n.client.HyperionFilm;
import dev.ss22.hyperion.mc1211n.client.HyperionFx;
import dev.ss22.hyperion.mc1211n.client.HyperionPostFx;
import dev.ss22.hyperion.mc1211n.client.HyperionStarsClient;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Per-frame view-relative GPU vertex construction. */
public final class HyperionStarRenderer {
    private static final ByteBufferBuilder WORLD_ARENA = new ByteBufferBuilder(65536);
    private static final ByteBufferBuilder GLARE_ARENA = new ByteBufferBuilder(8192);
    private static final ByteBufferBuilder VOID_ARENA = new ByteBufferBuilder(16384);
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static Vec3 lastCamera = Vec3.ZERO;

    private HyperionStarRenderer() {}

    public static void render(Matrix4f modelView, Matrix4f projection, float pt, Camera camera) {
        boolean showSky = HyperionStarsClient.showing();
        // Nothing is built when there are no active effects and stars are hidden, or when the
        // render types are not ready.
        if ((HyperionFx.ACTIVE.isEmpty() && !showSky) || !HyperionRenderTypes.ready()) return;
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;
        Vec3 eye = camera.getPosition();
        // The matrix and camera are stored before the later early returns, so toScreen stays
        // usable on frames that draw no geometry.
        VIEW_PROJECTION.set(projection).mul(modelView);
        lastCamera = eye;
        // Placing distant geometry at 90% of the far depth keeps it inside the far clipping plane.
        double far = minecraft.gameRenderer.getDepthFar() * 0.9;
        // Render distance is in chunks; times 16 gives blocks.
        double radius = minecraft.options.getEffectiveRenderDistance() * 16.0;
        HyperionVisuals.Land land = new HyperionVisuals.Land() {
            @Override public boolean has(double x, double z) {
                return level.hasChunk(Mth.floor(x) >> 4, Mth.floor(z) >> 4);
            }

            @Override public double surface(double x, double z) {
                int bx = Mth.floor(x), bz = Mth.floor(z);
                if (!level.hasChunk(bx >> 4, bz >> 4)) return Double.NaN;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                // NaN marks an unknown surface: the chunk is not loaded, or the heightmap reports
                // nothing above the minimum build height.
                return y <= level.getMinBuildHeight() ? Double.NaN : y;
            }
        };
        boolean pack = HyperionShaderPacks.active();
        if (pack && !HyperionGlowAtlas.ready()) return;
        // Any effect whose frames are showing cancels the whole pass for this frame, stars
        // included.
        for (HyperionFx fx : HyperionFx.ACTIVE) if (HyperionPostFx.framesShowing(fx, pt)) return;
        VertexFormat format = pack ? DefaultVertexFormat.NEW_ENTITY : DefaultVertexFormat.POSITION_TEX_COLOR;
        BufferBuilder worldBuilder = new BufferBuilder(WORLD_ARENA, VertexFormat.Mode.QUADS, format);
        BufferBuilder glareBuilder = new BufferBuilder(GLARE_ARENA, VertexFormat.Mode.QUADS, format);
        BufferBuilder voidBuilder = new BufferBuilder(VOID_ARENA, VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        boolean foreign = HyperionFilm.foreign();
        HyperionGlowBatch world = new HyperionGlowBatch(pack ? HyperionGlowAtlas.sink(worldBuilder) :
                (x, y, z, u, v, r, g, b, a) -> worldBuilder.addVertex(x, y, z).setUv(u, v).setColor(r, g, b, a),
                eye, camera.getLeftVector(), camera.getUpVector(), far);
        HyperionGlowBatch glare = new HyperionGlowBatch(pack ? HyperionGlowAtlas.sink(glareBuilder) :
                (x, y, z, u, v, r, g, b, a) -> {
                    // Glare is suppressed while a foreign film is active
                    if (!foreign) {
                        glareBuilder.addVertex(x, y, z).setUv(u, v).setColor(r, g, b, a);
                    }
                },
                eye, camera.getLeftVector(), camera.getUpVector(), far);
        for (HyperionFx fx : HyperionFx.ACTIVE) {
            if (fx.finished()) continue;
            fx.draw(world, glare, pt, radius, land);
            voids(voidBuilder, fx, eye, camera.getLeftVector(), camera.getUpVector());
            HyperionStarTitle.draw(world, fx, pt, radius);
        }
        // Stars go into the glare batch, so outside shader-pack mode they are also hidden under a
        // foreign film. They are culled around the camera's view, which defaults to +Z without a
        // player, and sit at 72% of far but never nearer than 64 blocks.
        if (showSky) HyperionSkyStars.draw(glare, eye, minecraft.player == null ? new Vec3(0, 0, 1) :
                new Vec3(camera.getLookVector()), pt, Math.max(64, far * 0.72));
        Matrix4fStack matrices = RenderSystem.getModelViewStack();
        // Vertices are camera-relative, so the model-view is multiplied onto the stack for these
        // draws and popped afterwards to leave the global matrix as it was.
        matrices.pushMatrix(); matrices.mul(modelView); RenderSystem.applyModelViewMatrix();
        // Each build result is null-checked because an empty builder has no mesh to draw.
        MeshData mesh = voidBuilder.build(); if (mesh != null) HyperionRenderTypes.VOID.draw(mesh);
        mesh = worldBuilder.build(); if (mesh != null) (pack ? HyperionRenderTypes.PACK_GLOW : HyperionRenderTypes.GLOW).draw(mesh);
        mesh = glareBuilder.build(); if (mesh != null) (pack ? HyperionRenderTypes.PACK_GLARE : HyperionRenderTypes.GLARE).draw(mesh);
        matrices.popMatrix(); RenderSystem.applyModelViewMatrix();
    }

    private static void voids(BufferBuilder builder, HyperionFx fx, Vec3 camera, Vector3f left, Vector3f up) {
        if (!fx.collapse()) return;
        HyperionVisuals.Hole hole = fx.visuals().hole();
        // Holes that are almost off or have almost no radius are skipped.
        if (hole.on <= 0.01f || hole.radius <= 0.001) return;
        float alpha = Math.min(1, hole.on);
        // A faint outer ring at 1.14 times the radius (30% alpha, 72 segments) softens the edge of
        // the near-opaque inner disc (98.5% alpha, 96 segments).
        disc(builder, hole.at, hole.radius * 1.14, camera, left, up, 72, alpha * 0.30f);
        disc(builder, hole.at, hole.radius, camera, left, up, 96, alpha * 0.985f);
    }

    /**
     * Emits a triangle fan as separate triangles in the camera-facing plane spanned by -left and
     * up: each of the rim segments joins the centre to two adjacent points on the circle. With rim
     * 4, the angles step by a quarter turn.
     */
    private static void disc(BufferBuilder builder, Vec3 at, double radius, Vec3 camera, Vector3f left, Vector3f up, int rim, float alpha) {
        double cx = at.x - camera.x, cy = at.y - camera.y, cz = at.z - camera.z;
        double ux = -left.x, uy = -left.y, uz = -left.z;
        for (int i = 0; i < rim; i++) {
            double a0 = i / (double) rim * Math.PI * 2, a1 = (i + 1) / (double) rim * Math.PI * 2;
            double c0 = Math.cos(a0) * radius, s0 = Math.sin(a0) * radius;
            double c1 = Math.cos(a1) * radius, s1 = Math.sin(a1) * radius;
            builder.addVertex((float) cx, (float) cy, (float) cz).setColor(0, 0, 0, alpha);
            builder.addVertex((float) (cx + ux * c0 + up.x * s0), (float) (cy + uy * c0 + up.y * s0),
                    (float) (cz + uz * c0 + up.z * s0)).setColor(0, 0, 0, alpha);
            builder.addVertex((float) (cx + ux * c1 + up.x * s1), (float) (cy + uy * c1 + up.y * s1),
                    (float) (cz + uz * c1 + up.z * s1)).setColor(0, 0, 0, alpha);
        }
    }

    public static float[] toScreen(Vec3 position) {
        // Returns null until render has stored a camera.
        if (lastCamera == Vec3.ZERO) return null;
        Vec3 relative = position.subtract(lastCamera);
        Vector4f clip = VIEW_PROJECTION.transform(new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1));
        // w is kept at least 1e-4 in magnitude to avoid division by zero. Dividing by |w| stops
        // points behind the camera from being mirrored, and the third element is 1 for those
        // points and 0 otherwise.
        float w = Math.max(Math.abs(clip.w), 1.0e-4f);
        return new float[]{clip.x / w, clip.y / w, clip.w <= 1.0e-4f ? 1 : 0};
    }
}
