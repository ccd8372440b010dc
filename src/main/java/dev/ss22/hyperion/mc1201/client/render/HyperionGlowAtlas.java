/*
 * The glow sprites baked into a texture for shader-pack frames. Without a pack the glow shader
 * draws each sprite straight from its atlas UVs; a pack replaces that shader, so paint runs the
 * glow shader once over the whole atlas into a baked texture, and the pack render types sample
 * that texture with entity-format vertices written through sink. The bake is kept from then on.
 */
package dev.ss22.hyperion.mc1201.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.ss22.hyperion.mc1201.HyperionMod;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/** Baked glow sprite sheet for shader-pack mode. */
public final class HyperionGlowAtlas {
    /** 64 pixels per cell. */
    static final HyperionBakedTexture ATLAS = new HyperionBakedTexture(HyperionMod.id("glow_atlas"),
            HyperionGlowBatch.COLUMNS * 64, HyperionGlowBatch.ROWS * 64);

    private HyperionGlowAtlas() {
    }

    public static boolean ready() {
        return ATLAS.ready();
    }

    /** Entity-format vertices at full brightness, for the glow shader and the pack render types. */
    public static HyperionGlowBatch.Sink sink(BufferBuilder into) {
        return (x, y, z, u, v, r, g, b, a) -> into.m_5483_(x, y, z).m_85950_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0.0f, 1.0f, 0.0f).m_5752_();
    }

    /**
     * Bakes the atlas with the glow shader, once: one quad over the whole texture, UV 0..1 and
     * white, under identity matrices. Does nothing without a shader or when already baked.
     */
    public static void paint(ShaderInstance shader) {
        if (shader == null || ATLAS.ready()) return;
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_166856_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(() -> shader);
        ATLAS.begin(true);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        HyperionGlowBatch.Sink out = sink(buffer);
        out.accept(-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        out.accept(1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        out.accept(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        out.accept(-1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        BufferUploader.m_231202_(buffer.m_231175_());
        ATLAS.end();
        RenderSystem.enableDepthTest();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }
}
