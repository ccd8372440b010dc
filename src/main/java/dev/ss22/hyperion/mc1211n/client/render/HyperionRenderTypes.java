/*
 * The render types the effect geometry is drawn with. GLOW and GLARE take the mod's glow shader
 * (set once it has loaded; ready tells whether it has), the PACK_ types and packSky the game's
 * additive entity shader over a baked texture, so a shader pack can take them over. Glow is
 * added to what lies behind it, voids are blended over it, and the darkening cube keeps only
 * (1 - alpha) of it. None of them writes depth or culls faces.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** The mod's render types and its glow shader. */
public final class HyperionRenderTypes {
    private static ShaderInstance shader;

    private static final RenderStateShard.ShaderStateShard GLOW_SHADER = new RenderStateShard.ShaderStateShard(HyperionRenderTypes::shader);
    private static final RenderStateShard.ShaderStateShard COLOR_SHADER = new RenderStateShard.ShaderStateShard(GameRenderer::getPositionColorShader);
    private static final RenderStateShard.ShaderStateShard ENTITY_SHADER = new RenderStateShard.ShaderStateShard(GameRenderer::getRendertypeEyesShader);
    private static final RenderStateShard.TransparencyStateShard ADD = blend("shooting_star_ss22_add",
            GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
    private static final RenderStateShard.TransparencyStateShard OVER = blend("shooting_star_ss22_over",
            GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    private static final RenderStateShard.TransparencyStateShard DIM = blend("shooting_star_ss22_dim",
            GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

    public static final RenderType VOID = create("shooting_star_ss22_void", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.TRIANGLES, COLOR_SHADER, null, OVER);
    public static final RenderType GLOW = create("shooting_star_ss22_glow", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, GLOW_SHADER, null, ADD);
    public static final RenderType GLARE = create("shooting_star_ss22_glare", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, GLOW_SHADER, null, ADD);
    public static final RenderType PACK_GLOW = packSky("shooting_star_ss22_pack_glow", HyperionGlowAtlas.ATLAS.location());
    public static final RenderType PACK_GLARE = packSky("shooting_star_ss22_pack_glare", HyperionGlowAtlas.ATLAS.location());
    public static final RenderType PACK_SKY_DARKEN = create("shooting_star_ss22_pack_sky_darken", DefaultVertexFormat.POSITION_COLOR_LIGHTMAP,
            VertexFormat.Mode.QUADS, COLOR_SHADER, null, DIM);

    private HyperionRenderTypes() {}

    public static boolean ready() {
        return shader != null;
    }

    public static ShaderInstance shader() {
        return shader;
    }

    public static void setShader(ShaderInstance program) {
        shader = program;
    }

    /** Additive entity-format quads over the given texture. */
    public static RenderType packSky(String name, ResourceLocation texture) {
        return create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, ENTITY_SHADER, texture, ADD);
    }

    private static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, RenderStateShard.ShaderStateShard program,
            ResourceLocation texture, RenderStateShard.TransparencyStateShard transparency) {
        RenderType.CompositeState.CompositeStateBuilder state = RenderType.CompositeState.builder()
                .setShaderState(program)
                .setTransparencyState(transparency)
                .setCullState(new RenderStateShard.CullStateShard(false))
                .setWriteMaskState(new RenderStateShard.WriteMaskStateShard(true, false));
        if (texture != null) state.setTextureState(new RenderStateShard.TextureStateShard(texture, false, false));
        return RenderType.create(name, format, mode, 256, false, true, state.createCompositeState(false));
    }

    private static RenderStateShard.TransparencyStateShard blend(String name, GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        return new RenderStateShard.TransparencyStateShard(name, () -> {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(source, dest);
        }, () -> {
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
        });
    }
}
