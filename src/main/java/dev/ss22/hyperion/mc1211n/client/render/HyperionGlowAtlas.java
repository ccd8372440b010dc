/*
 * The glow sprites baked into a texture for shader-pack frames. Without a pack the glow shader
 * draws each sprite straight from its atlas UVs; a pack replaces that shader, so paint runs the
 * glow shader once over the whole atlas into a baked texture, and the pack render types sample
 * that texture with entity-format vertices written through sink. The bake is kept until release.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.ss22.hyperion.mc1211n.HyperionMod;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/** Baked glow sprite sheet for shader-pack mode. */
public final class HyperionGlowAtlas {
    /** 64 pixels per cell. */
    static final HyperionBakedTexture ATLAS = new HyperionBakedTexture(HyperionMod.id("glow_atlas"),
            HyperionGlowBatch.COLUMNS * 64, HyperionGlowBatch.ROWS * 64);

    private HyperionGlowAtlas() {}

    public static boolean ready() {
        return ATLAS.ready();
    }

    /** Entity-format vertices at full brightness, for the pack render types. */
    public static HyperionGlowBatch.Sink sink(BufferBuilder into) {
        return (x, y, z, u, v, r, g, b, a) -> into.addVertex(x, y, z).setColor(r, g, b, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0.0F, 1.0F, 0.0F);
    }

    /**
     * Bakes the atlas with the glow shader, once: one quad over the whole texture, UV 0..1 and
     * white, under identity matrices. Does nothing without a shader or when already baked.
     */
    public static void paint(ShaderInstance shader) {
        if (shader == null || ATLAS.ready()) return;
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(() -> shader);
        ATLAS.begin(true);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        buffer.addVertex(-1.0F, -1.0F, 0.0F).setUv(0.0F, 0.0F).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.addVertex(1.0F, -1.0F, 0.0F).setUv(1.0F, 0.0F).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.addVertex(1.0F, 1.0F, 0.0F).setUv(1.0F, 1.0F).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        buffer.addVertex(-1.0F, 1.0F, 0.0F).setUv(0.0F, 1.0F).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        ATLAS.end();
        RenderSystem.enableDepthTest();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /** Frees the baked texture; the next paint bakes it again. */
    public static void release() {
        ATLAS.close();
    }
}
