/*
 * Draws an extra sky layer for the strongest active HyperionFx effect, and feeds that effect into
 * the game's fog, sky darkness, cloud colour and day-time hooks. Each frame update() scores every
 * active effect's look and stores the winner in current, which every other public method reads.
 * Without shader packs, render() draws a cube around the camera with the sky shader. With them,
 * paint() first bakes the shader output into two cube-face atlases, and render() later draws those
 * textures through renderPainted(). Shader values go through set() into the shared BLOCK array and
 * reach the GPU only when upload() runs; the geometry helpers place the earth, star and beacon
 * from the top effect's clock and target.
 */
package dev.ss22.hyperion.mc1211n.client.sky;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionStars;
import dev.ss22.hyperion.mc1211n.client.HyperionFilm;
import dev.ss22.hyperion.mc1211n.client.HyperionFx;
import dev.ss22.hyperion.mc1211n.client.render.HyperionBakedTexture;
import dev.ss22.hyperion.mc1211n.client.render.HyperionRenderTypes;
import dev.ss22.hyperion.mc1211n.client.render.HyperionShaderPacks;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class HyperionSkyProgram {
    /**
     * Fixed sky colours in linear 0..1 RGB; fog() also reuses EMBER_HORIZON and VEIL_HORIZON.
     */
    private static final Vec3 EMBER_ZENITH = new Vec3(0.018, 0.012, 0.038);
    private static final Vec3 EMBER_MIDDLE = new Vec3(0.075, 0.025, 0.045);
    private static final Vec3 EMBER_HORIZON = new Vec3(0.19, 0.055, 0.02);
    private static final Vec3 VEIL_HORIZON = new Vec3(0.42, 0.20, 0.09);
    private static final Vec3 VEIL_TOP = new Vec3(0.20, 0.10, 0.06);
    /**
     * Half-edge of the sky cube in render space; corners sit at plus or minus 50 on each axis.
     */
    private static final float SIZE = 50.0F;
    /**
     * Stays null until setShader runs, and render() and paint() do nothing while it is null.
     */
    private static ShaderInstance shader;
    /**
     * Reset and refilled by update() each frame; null means no visible effect, and every hook then
     * returns its input unchanged.
     */
    private static HyperionLook current;
    /**
     * One row per cube face: elements 0-2 are the face centre on the unit cube, 3-5 the in-face
     * axis a, and 6-8 the axis b. A corner is centre + a*A + b*B with A and B each -1 or 1. Face i
     * occupies column i % 3, row i / 3 of a 3-by-2 atlas.
     */
    private static final float[][] FACES = {
        {1, 0, 0, 0, 0, -1, 0, 1, 0},
        {-1, 0, 0, 0, 0, 1, 0, 1, 0},
        {0, 1, 0, 1, 0, 0, 0, 0, -1},
        {0, -1, 0, 1, 0, 0, 0, 0, 1},
        {0, 0, 1, 1, 0, 0, 0, 1, 0},
        {0, 0, -1, -1, 0, 0, 0, 1, 0}
    };
    /**
     * Pixel side of one face tile; the atlases are three tiles wide and two tall, so BASE is 192
     * by 128 and LIGHT is 1536 by 1024.
     */
    private static final int BASE_FACE = 64;
    private static final int LIGHT_FACE = 512;
    private static final HyperionBakedTexture BASE = new HyperionBakedTexture(HyperionMod.id("sky_base"), BASE_FACE * 3, BASE_FACE * 2);
    private static final HyperionBakedTexture LIGHT = new HyperionBakedTexture(HyperionMod.id("sky_light"), LIGHT_FACE * 3, LIGHT_FACE * 2);
    /**
     * Render types that draw the baked atlases; renderPainted() feeds them cube vertices with UVs.
     */
    private static final RenderType BASE_ADD = HyperionRenderTypes.packSky("shooting_star_ss22_pack_sky", BASE.location());
    private static final RenderType LIGHT_ADD = HyperionRenderTypes.packSky("shooting_star_ss22_pack_sky_light", LIGHT.location());
    /**
     * Set by paint() and read by renderPainted(), so render() draws only the layers baked by the
     * most recent paint().
     */
    private static boolean paintedBase;
    private static boolean paintedLight;
    /**
     * Veil-based darkening strength captured when BASE was baked, reused as the darkening cube's
     * vertex alpha.
     */
    private static float paintedCover;

    private HyperionSkyProgram() {
    }

    public static void setShader(ShaderInstance program) {
        shader = program;
    }

    /**
     * Runs on logout: frees the baked atlases, which the next paint() builds again. The shader is
     * kept, because it is loaded only once and never retried.
     */
    public static void release() {
        paintedBase = false;
        paintedLight = false;
        BASE.close();
        LIGHT.close();
    }

    public static HyperionLook current() {
        return current;
    }

    /**
     * Runs before paint() and render() in a frame, since both read current.
     */
    public static void update(float partialTick) {
        // Cleared first so every early return leaves no look selected.
        current = null;
        if (HyperionFilm.foreign()) return;
        Minecraft client = Minecraft.getInstance();
        if (client.level == null || HyperionFx.ACTIVE.isEmpty()) return;
        Vec3 eye = client.gameRenderer.getMainCamera().getPosition();
        HyperionLook best = null;
        float bestScore = 0.0F;
        for (HyperionFx fx : HyperionFx.ACTIVE) {
            HyperionLook look = fx.look(partialTick, eye);
            // Cover and flash count fully and embers and star glow only partly; cover 0.5 with
            // embers 1.0 scores 0.5 + 0.2 = 0.7.
            float score = look.cover() + look.flash() + look.embers() * 0.2F + look.starGlow() * 0.1F;
            // The >= test with bestScore starting at 0 means a visible look scoring 0 is still
            // picked, and on a tie the later effect in ACTIVE wins.
            if (look.visible() && score >= bestScore) {
                best = look;
                bestScore = score;
            }
        }
        current = best;
    }

    /**
     * Draws nothing outside the normal overworld-style sky, when the camera's fog type is not
     * NONE, or when the camera entity has either of the two listed effects.
     */
    public static void render(Matrix4f pose, Matrix4f projection, float partialTick, Camera camera) {
        HyperionLook look = current;
        ShaderInstance shader = HyperionSkyProgram.shader;
        ClientLevel level = Minecraft.getInstance().level;
        if (look == null || shader == null || level == null) return;
        if (level.effects().skyType() != DimensionSpecialEffects.SkyType.NORMAL) return;
        if (camera.getFluidInCamera() != FogType.NONE) return;
        if (camera.getEntity() instanceof LivingEntity living
            && (living.hasEffect(MobEffects.BLINDNESS) || living.hasEffect(MobEffects.DARKNESS))) return;
        // With shader packs the live shader pass is replaced by the atlases baked in paint().
        if (HyperionShaderPacks.active()) {
            renderPainted(pose, projection, partialTick);
            return;
        }
        // Uploads with painting false, so Night and the full Embers strength apply here, unlike
        // the baked pass.
        uniforms(shader, look, level, partialTick, false, eyeOf(camera));
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // Resets the model-view stack to identity and then applies only the pose matrix, so the
        // cube follows the view rotation as given by the pose.
        modelView.identity();
        modelView.mul(pose);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setShader(() -> shader);
        RenderSystem.enableBlend();
        // ONE, ONE_MINUS_SRC_ALPHA adds the shader colour as-is and lets its alpha dim the sky
        // underneath.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // Depth test and writes are off so the cube covers the whole sky without hiding later
        // geometry, and culling is off so its inward-facing sides draw.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // Vertices carry only a position; the shader derives everything else from uniforms.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        cube(buffer);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        // Restores depth, cull, blend and the model-view stack in reverse order so later sky
        // rendering sees the usual state.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    private static final ResourceLocation EARTH_DAY = ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "textures/earth/day.png");
    private static final ResourceLocation EARTH_CLOUD = ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", "textures/earth/clouds.png");

    private static AbstractTexture earthDayTex;
    private static AbstractTexture earthCloudTex;
    private static boolean earthTried;

    /**
     * Loads both earth textures once; earthTried latches, so a failure is not retried and every
     * later call returns false. The samplers are rebound on each successful call because
     * uniforms() runs for every pass.
     */
    private static boolean earthImagery(ShaderInstance shader) {
        if (!earthTried) {
            earthTried = true;
            try {
                TextureManager textures = Minecraft.getInstance().getTextureManager();
                earthDayTex = textures.getTexture(EARTH_DAY);
                earthCloudTex = textures.getTexture(EARTH_CLOUD);
                // Linear filtering, no mipmaps.
                earthDayTex.setFilter(true, false);
                earthCloudTex.setFilter(true, false);
            } catch (Throwable missing) {
                earthDayTex = null;
                earthCloudTex = null;
            }
        }
        if (earthDayTex == null || earthCloudTex == null) {
            return false;
        }
        shader.setSampler("EarthMap", earthDayTex);
        shader.setSampler("EarthCloud", earthCloudTex);
        return true;
    }

    /**
     * Fills every BLOCK slot for one pass and then uploads it; painting true zeroes Night and cuts
     * Embers to 60 percent for the baked atlases.
     */
    private static void uniforms(ShaderInstance shader, HyperionLook look, ClientLevel level, float partialTick, boolean painting, Vec3 eye) {
        // The dimension's time-of-day fraction for the shifted day time, scaled to radians, so a
        // positive timeShift also moves the lit direction.
        double angle = level.dimensionType().timeOfDay(dayTime(level.dayTime())) * Math.PI * 2.0;
        Vec3 toward = new Vec3(-Math.sin(angle), Math.cos(angle), 0.0);
        // Below -0.05 the direction is flipped to the opposite side of the sky, and LightUp then
        // tops out at 0.55.
        boolean sunUp = toward.y > -0.05;
        Vec3 toSun = sunUp ? toward : toward.scale(-1.0);
        // Smoothstep over a 0.15 band of height: toward.y 0.025 gives 0.5, 0.1 or higher gives 1,
        // and below the flip, y -0.2 gives 0.55.
        float sunStrength = sunUp
            ? smooth((toward.y + 0.05) / 0.15)
            : 0.55F * smooth((-toward.y - 0.05) / 0.15);
        set(shader, "EmberZenith", EMBER_ZENITH);
        set(shader, "EmberMiddle", EMBER_MIDDLE);
        set(shader, "EmberHorizon", EMBER_HORIZON);
        set(shader, "VeilTop", VEIL_TOP);
        set(shader, "VeilHorizon", VEIL_HORIZON);
        set(shader, "SkyClock", (float) (((level.getGameTime() % 72000L) + partialTick) / 20.0));
        set(shader, "Night", painting ? 0.0F : look.night());
        set(shader, "Stars", look.stars());
        set(shader, "Embers", look.embers() * (painting ? 0.6F : 1.0F));
        set(shader, "Veil", look.veil());
        set(shader, "Halo", look.halo());
        set(shader, "Flash", look.flash());
        set(shader, "StarDir", look.starDir());
        set(shader, "StarGlow", look.starGlow());
        set(shader, "StarHeat", look.starHeat());
        set(shader, "TailDir", look.tailDir());
        set(shader, "LightDir", toSun);
        set(shader, "LightUp", sunStrength);
        set(shader, "Seed", look.seed());
        // White tint when no top effect exists, otherwise the visuals palette for its classes.
        HyperionFx top = HyperionFx.top();
        float[] rgb = top == null ? new float[]{1.0F, 1.0F, 1.0F}
                : HyperionVisuals.spectrumTintOf(top.spectralClass());
        set(shader, "SpectrumTint", new Vec3(rgb[0], rgb[1], rgb[2]));
        set(shader, "Space", space(partialTick));
        set(shader, "Warp", warp(partialTick));
        set(shader, "EarthSize", earthSize(eye, partialTick));
        set(shader, "Beacon", beacon(partialTick));
        set(shader, "StarPos", starOffset(xyz(eye), partialTick));
        set(shader, "BeaconLow", beaconLow(partialTick));
        set(shader, "EarthPos", earthOffset(xyz(eye), partialTick));
        set(shader, "EarthMapOn", earthImagery(shader) ? 1.0F : 0.0F);
        set(shader, "Layer", 0.0F);
        // The values reach the shader only here; set() alone just writes BLOCK.
        upload(shader);
    }

    /**
     * Bakes the sky shader into the BASE and LIGHT atlases for the shader-pack path; it must run
     * before render() in the same frame for the baked layers to match current.
     */
    public static void paint(float partialTick) {
        // Flags are cleared first, so a skipped bake makes renderPainted() draw nothing rather
        // than stale textures.
        paintedBase = false;
        paintedLight = false;
        HyperionLook look = current;
        ShaderInstance shader = HyperionSkyProgram.shader;
        ClientLevel level = Minecraft.getInstance().level;
        if (look == null || shader == null || level == null) return;
        // BASE is baked only when cover exceeds 0.002, and LIGHT only when any glow term exceeds
        // 0.001; with neither, paint() changes no GL state.
        float cover = look.veil() * 0.75F;
        boolean base = cover > 0.002F;
        boolean light = look.stars() > 0.001F || look.embers() > 0.001F
            || look.starGlow() > 0.001F || look.halo() > 0.001F || look.flash() > 0.001F;
        if (!base && !light) return;
        // The camera's current position stands in for the eye, because no Camera argument is
        // passed here.
        uniforms(shader, look, level, partialTick, true, eyeOf(Minecraft.getInstance().gameRenderer.getMainCamera()));
        RenderSystem.backupProjectionMatrix();
        // The identity projection pairs with the per-face model-view set in paintFaces(), so each
        // face maps straight onto its viewport tile.
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // Blending is off so each bake overwrites the tile texels instead of mixing with earlier
        // contents.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(() -> shader);
        // Layer 1 marks the base bake and Layer 2 the light bake; Layer is reset to 0 afterwards
        // for the live pass.
        if (base) {
            BASE.begin(false);
            paintFaces(shader, modelView, BASE_FACE, 1.0F);
            BASE.end();
            paintedBase = true;
            paintedCover = cover;
        }
        if (light) {
            LIGHT.begin(false);
            paintFaces(shader, modelView, LIGHT_FACE, 2.0F);
            LIGHT.end();
            paintedLight = true;
        }
        set(shader, "Layer", 0.0F);
        upload(shader);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
    }

    /**
     * Draws one quad per face into its own atlas tile with the given Layer value.
     */
    private static void paintFaces(ShaderInstance shader, Matrix4fStack modelView, int face, float layer) {
        set(shader, "Layer", layer);
        upload(shader);
        for (int i = 0; i < 6; i++) {
            float[] f = FACES[i];
            // Tile i starts at column (i % 3) * face and row (i / 3) * face; with face 64, face 4
            // covers pixels 64..128 in x and 64..128 in y.
            RenderSystem.viewport((i % 3) * face, (i / 3) * face, face, face);
            // JOML set() takes column-major values, so x' = dot(a, p) and y' = dot(b, p). A corner
            // centre + a*A + b*B becomes (A, B, 0) and fills the viewport exactly.
            modelView.set(
                f[3], f[6], 0.0F, 0.0F,
                f[4], f[7], 0.0F, 0.0F,
                f[5], f[8], 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 1.0F);
            RenderSystem.applyModelViewMatrix();
            BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            // Corners run (-1,-1), (1,-1), (1,1), (-1,1) in (A, B) order, the same winding used by
            // darkeningCube() and paintedCube().
            for (int c = 0; c < 4; c++) {
                float a = c == 1 || c == 2 ? 1 : -1;
                float b = c >= 2 ? 1 : -1;
                buffer.addVertex(f[0] + f[3] * a + f[6] * b, f[1] + f[4] * a + f[7] * b, f[2] + f[5] * a + f[8] * b);
            }
            BufferUploader.drawWithShader(buffer.buildOrThrow());
        }
    }

    /**
     * Draws from last paint(): a darkening cube at alpha paintedCover, then the additive BASE
     * atlas, then the LIGHT atlas, all on a 50-unit cube under the pose rotation.
     */
    private static void renderPainted(Matrix4f pose, Matrix4f projection, float partialTick) {
        if (!paintedBase && !paintedLight) return;
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.identity();
        modelView.mul(pose);
        RenderSystem.applyModelViewMatrix();
        Tesselator tesselator = Tesselator.getInstance();
        if (paintedBase) {
            // The darkening pass must be drawn before BASE_ADD so the added base colour lands on
            // the already-dimmed sky.
            BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR_LIGHTMAP);
            darkeningCube(buffer, paintedCover);
            HyperionRenderTypes.PACK_SKY_DARKEN.draw(buffer.buildOrThrow());
            buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
            paintedCube(buffer, BASE_FACE);
            BASE_ADD.draw(buffer.buildOrThrow());
        }
        if (paintedLight) {
            BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
            paintedCube(buffer, LIGHT_FACE);
            LIGHT_ADD.draw(buffer.buildOrThrow());
        }
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    /**
     * Same corners as paintFaces() scaled by SIZE, with a white colour whose alpha carries cover.
     */
    private static void darkeningCube(BufferBuilder buffer, float cover) {
        for (float[] f : FACES) {
            for (int c = 0; c < 4; c++) {
                float a = c == 1 || c == 2 ? 1 : -1;
                float b = c >= 2 ? 1 : -1;
                buffer.addVertex(
                    SIZE * (f[0] + f[3] * a + f[6] * b),
                    SIZE * (f[1] + f[4] * a + f[7] * b),
                    SIZE * (f[2] + f[5] * a + f[8] * b))
                    .setColor(1.0F, 1.0F, 1.0F, cover)
                    .setLight(0xF000F0);
            }
        }
    }

    /**
     * Maps each corner of face i to its tile in the 3-by-2 atlas baked by paintFaces().
     */
    private static void paintedCube(BufferBuilder buffer, int face) {
        // Half a texel in tile units; the UVs are pulled in by this much so edge samples stay
        // inside the face's own tile instead of blending with the next one.
        float texel = 0.5F / face;
        for (int i = 0; i < 6; i++) {
            float[] f = FACES[i];
            for (int c = 0; c < 4; c++) {
                float a = c == 1 || c == 2 ? 1 : -1;
                float b = c >= 2 ? 1 : -1;
                // With face 64 and i = 4 (column 1), A = -1 gives u = (1 + 0.0078) / 3 ≈ 0.336 and
                // A = 1 gives ≈ 0.664.
                float u = (i % 3 + texel + (a + 1.0F) * 0.5F * (1.0F - 2.0F * texel)) / 3.0F;
                float v = (i / 3 + texel + (b + 1.0F) * 0.5F * (1.0F - 2.0F * texel)) / 2.0F;
                buffer.addVertex(
                    SIZE * (f[0] + f[3] * a + f[6] * b),
                    SIZE * (f[1] + f[4] * a + f[7] * b),
                    SIZE * (f[2] + f[5] * a + f[8] * b))
                    .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                    .setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(0xF000F0)
                    .setNormal(0.0F, 1.0F, 0.0F);
            }
        }
    }

    /**
     * Writes the cube for the live shader pass as 6 quads of 4 corners, each stored as 12
     * consecutive coordinates.
     */
    private static void cube(BufferBuilder buffer) {
        float edge = SIZE;
        float[][] faces = {
            {edge, -edge, -edge, edge, edge, -edge, edge, edge, edge, edge, -edge, edge},
            {-edge, -edge, edge, -edge, edge, edge, -edge, edge, -edge, -edge, -edge, -edge},
            {-edge, edge, -edge, -edge, edge, edge, edge, edge, edge, edge, edge, -edge},
            {-edge, -edge, edge, -edge, -edge, -edge, edge, -edge, -edge, edge, -edge, edge},
            {edge, -edge, edge, edge, edge, edge, -edge, edge, edge, -edge, -edge, edge},
            {-edge, -edge, -edge, -edge, edge, -edge, edge, edge, -edge, edge, -edge, -edge}
        };
        for (float[] face : faces) {
            for (int i = 0; i < 12; i += 3) {
                buffer.addVertex(face[i], face[i + 1], face[i + 2]);
            }
        }
    }

    // Uniform values, uploaded as nine vec4 groups by upload().
    private static final float[] BLOCK = new float[36];
    /**
     * Earth sphere radius in blocks; earthOffset() reports positions in units of this radius.
     */
    private static final double EARTH_RADIUS = 420.0;

    /**
     * The shader argument is not touched; the value waits in BLOCK until upload(). Names not in
     * the switch fall to the empty default and change nothing.
     */
    private static void set(ShaderInstance shader, String name, float value) {
        switch (name) {
            case "SkyClock" -> BLOCK[0] = value;
            case "Night" -> BLOCK[1] = value;
            case "Stars" -> BLOCK[2] = value;
            case "Embers" -> BLOCK[3] = value;
            case "Veil" -> BLOCK[4] = value;
            case "Halo" -> BLOCK[5] = value;
            case "Flash" -> BLOCK[6] = value;
            case "StarGlow" -> BLOCK[7] = value;
            case "StarHeat" -> BLOCK[11] = value;
            case "Seed" -> BLOCK[15] = value;
            case "LightUp" -> BLOCK[19] = value;
            case "Layer" -> BLOCK[20] = value;
            case "Space" -> BLOCK[24] = value;
            case "EarthSize" -> BLOCK[25] = value;
            case "Beacon" -> BLOCK[26] = value;
            case "BeaconLow" -> BLOCK[27] = value;
            case "EarthMapOn" -> BLOCK[31] = value;
            case "Warp" -> BLOCK[35] = value;
            default -> {
            }
        }
    }

    private static void set(ShaderInstance shader, String name, double[] vec) {
        set(shader, name, (float) vec[0], (float) vec[1], (float) vec[2]);
    }

    private static void set(ShaderInstance shader, String name, Vec3 vec) {
        set(shader, name, (float) vec.x, (float) vec.y, (float) vec.z);
    }

    /**
     * Vector names fill three consecutive slots; the fourth slot of each vec4 belongs to a scalar
     * name.
     */
    private static void set(ShaderInstance shader, String name, float x, float y, float z) {
        switch (name) {
            case "StarDir" -> { BLOCK[8] = x; BLOCK[9] = y; BLOCK[10] = z; }
            case "TailDir" -> { BLOCK[12] = x; BLOCK[13] = y; BLOCK[14] = z; }
            case "LightDir" -> { BLOCK[16] = x; BLOCK[17] = y; BLOCK[18] = z; }
            case "SpectrumTint" -> { BLOCK[21] = x; BLOCK[22] = y; BLOCK[23] = z; }
            case "StarPos" -> { BLOCK[28] = x; BLOCK[29] = y; BLOCK[30] = z; }
            case "EarthPos" -> { BLOCK[32] = x; BLOCK[33] = y; BLOCK[34] = z; }
            default -> {
            }
        }
    }

    /**
     * Sends BLOCK as nine vec4 uniforms: slots 4n to 4n+3 go to the n-th uniform, from SkyA to
     * SkyEarth.
     */
    private static void upload(ShaderInstance shader) {
        shader.safeGetUniform("SkyA").set(BLOCK[0], BLOCK[1], BLOCK[2], BLOCK[3]);
        shader.safeGetUniform("SkyB").set(BLOCK[4], BLOCK[5], BLOCK[6], BLOCK[7]);
        shader.safeGetUniform("SkyStar").set(BLOCK[8], BLOCK[9], BLOCK[10], BLOCK[11]);
        shader.safeGetUniform("SkyTail").set(BLOCK[12], BLOCK[13], BLOCK[14], BLOCK[15]);
        shader.safeGetUniform("SkyLight").set(BLOCK[16], BLOCK[17], BLOCK[18], BLOCK[19]);
        shader.safeGetUniform("SkyLayer").set(BLOCK[20], BLOCK[21], BLOCK[22], BLOCK[23]);
        shader.safeGetUniform("SkySpace").set(BLOCK[24], BLOCK[25], BLOCK[26], BLOCK[27]);
        shader.safeGetUniform("SkyBeacon").set(BLOCK[28], BLOCK[29], BLOCK[30], BLOCK[31]);
        shader.safeGetUniform("SkyEarth").set(BLOCK[32], BLOCK[33], BLOCK[34], BLOCK[35]);
    }

    /**
     * Adds the look's timeShift, truncated to whole ticks, only when it is positive; otherwise the
     * game time passes through unchanged.
     */
    public static long dayTime(long gameTime) {
        HyperionLook look = current;
        if (look == null || look.timeShift() <= 0.0F) return gameTime;
        return gameTime + (long) look.timeShift();
    }

    /**
     * Adjusts the fog colour in place: the existing colour is scaled by 1 - cover, EMBER_HORIZON
     * is added weighted by night darkness, VEIL_HORIZON by veil, plus a flash term.
     */
    public static void fog(float[] rgb, Camera camera) {
        HyperionLook look = current;
        if (look == null || camera.getFluidInCamera() != FogType.NONE) return;
        Vec3 ember = EMBER_HORIZON;
        Vec3 lit = VEIL_HORIZON;
        // With cover 1, night 1 and veil and flash 0, the result is exactly EMBER_HORIZON (0.19,
        // 0.055, 0.02); each channel is capped at 1.
        float clear = 1.0F - look.cover();
        float bright = look.veil() * 0.75F;
        float dark = look.night() * (1.0F - bright);
        float flash = look.flash() * 0.6F;
        rgb[0] = Math.min(1.0F, (float) (ember.x * dark + lit.x * bright) + rgb[0] * clear + flash);
        rgb[1] = Math.min(1.0F, (float) (ember.y * dark + lit.y * bright) + rgb[1] * clear + flash);
        rgb[2] = Math.min(1.0F, (float) (ember.z * dark + lit.z * bright) + rgb[2] * clear + flash);
    }

    /**
     * Interpolates by darkLand from level toward min(level, 0.22), so it only lowers the value;
     * level 0.8 with darkLand 0.5 gives 0.51, and levels at or below 0.22 are unchanged.
     */
    public static float skyDarken(float level) {
        HyperionLook look = current;
        if (look == null || look.darkLand() <= 0) return level;
        // Blend toward a darkness capped at 0.22.
        float target = Math.min(level, 0.22F);
        return Mth.lerp(look.darkLand(), level, target);
    }

    /**
     * Two successive blends: first toward a dark ember colour by night, then toward a warm veil
     * colour by 0.4 times veil.
     */
    public static Vec3 cloudColor(Vec3 color) {
        HyperionLook look = current;
        if (look == null) return color;
        return color
            .lerp(new Vec3(0.085, 0.050, 0.030), look.night())
            .lerp(new Vec3(0.450, 0.240, 0.130), look.veil() * 0.4);
    }

    /**
     * Zero unless the film is playing; it ramps by smoothstep from tick 54 to full at tick 126, so
     * tick 90 gives 0.5.
     */
    public static float space(float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null || !HyperionFilm.playing()) return 0.0F;
        float clock = top.clock(partialTick);
        // Fades in from tick 54 and cuts out at 436.
        if (clock >= 436.0F) return 0.0F;
        return smooth((clock - 54.0) / 72.0);
    }

    /**
     * During ticks 316-436 it rises from 0.26 to 0.64, and 0.45 at 376. Otherwise, for stars other
     * than 4, a pulse runs between ticks 172 and 200.
     */
    private static float warp(float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null || !HyperionFilm.playing()) return 0.0F;
        float clock = top.clock(partialTick);
        if (clock >= LAUNCH && clock < 436.0F) {
            return (float) (0.26 + 0.38 * smooth(Math.max(0.0, Math.min(1.0, (clock - LAUNCH) / 120.0))));
        }
        if (top.star() == HyperionStars.SOL) return 0.0F;
        // The pulse rises linearly from 172 to 192 and fades by smoothstep from 186 to 200; at
        // tick 186 it is 0.7^1.25 ≈ 0.64.
        if (clock < 172.0F || clock >= 200.0F) return 0.0F;
        double out = Math.max(0.0, Math.min(1.0, (clock - 172.0) / 20.0));
        double back = 1.0 - smooth((clock - 186.0) / 14.0);
        return (float) (Math.pow(out, 1.25) * back);
    }

    /**
     * Shared fallback of unit(); it is returned without copying, so callers must not modify the
     * result.
     */
    private static final double[] UP = {0, 1, 0};
    private static final double STAR_RADIUS = 480.0;
    public static final double LAUNCH = 316.0;

    public static final double FALL_TICKS = 260.0;

    private static double[] xyz(Vec3 vec) {
        return vec == null ? new double[]{0, 0, 0} : new double[]{vec.x, vec.y, vec.z};
    }

    private static Vec3 eyeOf(Camera camera) {
        return camera.getPosition();
    }

    private static double length(double[] vec) {
        return Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
    }

    private static double[] unit(double[] vec) {
        double len = length(vec);
        // Near-zero vectors yield straight up instead of dividing by almost zero.
        if (len < 1.0e-9) return UP;
        return new double[]{vec[0] / len, vec[1] / len, vec[2] / len};
    }

    /**
     * Any time in [126, 200) is treated as 200, so earth geometry jumps past that span instead of
     * moving through it.
     */
    private static double geometryTime(double t) {
        return t >= 126.0 && t < 200.0 ? 200.0 : t;
    }

    /**
     * Returns the earth's angular half-size in radians for time t. Before 126 it shrinks from
     * 0.465 at t ≤ 34 to about 0.075 near 126; from 200 it grows from about 0.475 to 0.59 at 352
     * and later.
     */
    private static double earthApparent(double t) {
        double k = geometryTime(t);
        double u = Math.max(0.0, Math.min(1.0, (k - 34.0) / 106.0));
        if (k < 126.0) {
            double wide = Math.pow(1.0 - u, 1.3);
            return 0.045 + 0.42 * wide;
        }
        double after = Math.pow(Math.max(0.0, Math.min(1.0, (k - 126.0) / 226.0)), 1.3);
        return 0.44 + 0.15 * after;
    }

    /**
     * Elevation in degrees of the earth centre above the target: 41 up to t 34, easing to 10 by
     * 140, then rising to 14 between 330 and 348.
     */
    private static double earthLift(double t) {
        double k = geometryTime(t);
        return 41.0 - 31.0 * smooth((k - 34.0) / 106.0) + 4.0 * smooth((k - 330.0) / 18.0);
    }

    /**
     * The centre is placed in the target's x-y plane at the lift elevation; its z always equals
     * the target's z.
     */
    private static double[] earthCentre(double t, double[] target) {
        double k = Math.max(earthApparent(t), 0.0001);
        // A sphere of radius R seen at half-angle k lies at distance R / sin k; k 0.465 gives
        // about 937 blocks, and the 0.0001 floor keeps the division finite.
        double radius = EARTH_RADIUS / Math.sin(k);
        double lift = Math.toRadians(earthLift(t));
        return new double[]{
            target[0] + Math.cos(lift) * radius,
            target[1] + Math.sin(lift) * radius,
            target[2],
        };
    }

    /**
     * Result is in earth radii relative to the eye, (0, 24, 0) with no top effect; earthSize() and
     * earthDir() build on it.
     */
    private static double[] earthOffset(double[] eye, float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return new double[]{0, 24, 0};
        double[] centre = earthCentre(top.clock(partialTick), xyz(top.target()));
        double[] offset = {centre[0] - eye[0], centre[1] - eye[1], centre[2] - eye[2]};
        // Within 1.02 radii of the centre the offset is replaced by (0, 1.5, 0).
        if (length(offset) < EARTH_RADIUS * 1.02) return new double[]{0, 1.5, 0};
        return new double[]{offset[0] / EARTH_RADIUS, offset[1] / EARTH_RADIUS, offset[2] / EARTH_RADIUS};
    }

    /**
     * Apparent-size multiplier during 316-436: 1 + 6u² with u over 120 ticks, so tick 376 gives
     * 2.5, nearing 7 just before 436.
     */
    private static double earthGrow(double clock) {
        if (clock < LAUNCH || clock >= 436.0) return 1.0;
        return 1.0 + 6.0 * Math.pow(Math.max(0.0, Math.min(1.0, (clock - LAUNCH) / 120.0)), 2.0);
    }

    public static Vec3 earthCentre(float partialTick) {
        double[] centre = centreOf(partialTick);
        return centre == null ? new Vec3(0.0, 2400.0, 0.0) : new Vec3(centre[0], centre[1], centre[2]);
    }

    /**
     * The point lies 0.8 earth radii from the centre along the direction toward a spot STAR_RADIUS
     * above the target, after rotating that direction about z by -tilt.
     */
    private static double[] sunsetAt(double clock, double[] target, double tilt) {
        double[] centre = earthCentre(clock, target);
        double[] side = unit(new double[]{
            target[0] - centre[0], target[1] + STAR_RADIUS - centre[1], target[2] - centre[2],
        });
        double depth = 0.8;
        double ct = Math.cos(-tilt);
        double st = Math.sin(-tilt);
        double tiltedX = side[0] * ct - side[1] * st;
        double tiltedY = side[0] * st + side[1] * ct;
        return new double[]{
            centre[0] + EARTH_RADIUS * depth * tiltedX,
            centre[1] + EARTH_RADIUS * depth * tiltedY,
            centre[2] + EARTH_RADIUS * depth * side[2],
        };
    }

    private static double[] centreOf(float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return null;
        return earthCentre(top.clock(partialTick), xyz(top.target()));
    }

    public static Vec3 earthDir(Vec3 eye, float partialTick) {
        double[] dir = unit(earthOffset(xyz(eye), partialTick));
        return new Vec3(dir[0], dir[1], dir[2]);
    }

    /**
     * Nonzero only between ticks 126 and 200 and in the 316-436 flight; star 4 shows it only in
     * flight. asin(grow / len) at len 2 and grow 1 gives 30 degrees in radians.
     */
    private static float earthSize(Vec3 eye, float partialTick) {
        HyperionFx top = HyperionFx.top();
        float clock = top == null ? 0.0F : top.clock(partialTick);
        boolean flight = clock >= LAUNCH && clock < 436.0F;
        if (top != null && top.star() == HyperionStars.SOL && !flight) return 0.0F;
        if (clock < 126.0F || (clock >= 200.0F && !flight)) return 0.0F;
        double len = length(earthOffset(xyz(eye), partialTick));
        double grow = earthGrow(clock);
        // Inside 1.001 radii the size is zero, so the arcsine ratio stays at or below 1.
        if (len < 1.001) return 0.0F;
        return (float) Math.asin(Math.min(1.0, grow / len));
    }

    /**
     * Full strength while the film plays from tick 250 to 436; otherwise it eases up over 260
     * ticks after LAUNCH, and stays 0 without a top effect, since clock is then 0.
     */
    private static float beaconLow(float partialTick) {
        HyperionFx top = HyperionFx.top();
        float clock = top == null ? 0.0F : top.clock(partialTick);
        if (HyperionFilm.playing() && clock >= 250.0F && clock < 436.0F) return 1.0F;
        return (float) Math.pow(Math.max(0.0, Math.min(1.0, (clock - LAUNCH) / FALL_TICKS)), 2.2);
    }

    private static final double DROP_TILT = Math.toRadians(25.0);

    /**
     * Returns the star's world position for a clock and target; starOffset(), starPoint(),
     * starAt() and beaconDir() all build on it.
     */
    private static double[] starCentre(double clock, double[] target) {
        HyperionFx top = HyperionFx.top();
        if (top != null && top.star() == HyperionStars.SOL) {
            // Star 4 sits along the sun direction and closes in after launch.
            Vec3 dir = sunDirection(0.0F);
            // 6000 blocks before launch; after launch the distance eases in as fall^2.2, reaching
            // 2100 at tick 576 and staying there.
            double dist = STAR_RADIUS * 12.5;
            if (clock >= LAUNCH) {
                dist = STAR_RADIUS * 12.5 + STAR_RADIUS
                    * -8.125 * Math.pow(Mth.clamp((clock - LAUNCH) / FALL_TICKS, 0.0, 1.0), 2.2);
            }
            return new double[] {
                target[0] + dir.x * dist,
                target[1] + dir.y * dist,
                target[2] + dir.z * dist,
            };
        }
        double[] sunset = sunsetAt(clock, target, DROP_TILT);
        // Unit direction from the target toward the tilted sunset point; its x-y angle is the
        // final orbit angle.
        double[] away = unit(new double[] {
            sunset[0] - target[0], sunset[1] - target[1], sunset[2] - target[2],
        });
        // The orbit holds at tick 436 until tick 584.
        double orbit = clock;
        if (clock >= 436.0 && clock <= 436.0 + 148.0) orbit = 436.0;
        // Over 316-576 the fraction runs 0..1; during the hold it stays at 120/260 ≈ 0.46, and
        // just past 584 it clamps straight to 1.
        double fall = Math.max(0.0, Math.min(1.0, (orbit - LAUNCH) / FALL_TICKS));
        double eased = Math.pow(fall, 2.2);
        double injectorAngle = Math.toRadians(69.0);
        double sunsetAngle = Math.atan2(away[1], away[0]);
        double injectorRadius = 8300.0;
        double stopRadius = STAR_RADIUS * 4.375;
        // Angle eases from 69 degrees toward the sunset angle; radius falls from 8300 to 2100 as
        // fall^2.2. At fall 0.5 the angle is halfway and the radius is about 6951.
        double angle = injectorAngle + (sunsetAngle - injectorAngle) * smooth(fall);
        double radius = injectorRadius + (stopRadius - injectorRadius) * eased;
        return new double[] {
            target[0] + Math.cos(angle) * radius,
            target[1] + Math.sin(angle) * radius,
            target[2],
        };
    }

    /**
     * Divisor applied to the star offset: 1 during the film's middle span (from 126 for star 4,
     * else 200, up to 436). Otherwise it depends on distance and time after 436.
     */
    private static double starScale(double dist, float clock) {
        HyperionFx top = HyperionFx.top();
        boolean injector = top != null && top.star() == HyperionStars.SOL;
        if (HyperionFilm.playing() && clock >= (injector ? 126.0F : 200.0F) && clock < 436.0F) return 1.0;
        // Distances at or under 2600 make globe 1 and return 1; at 3200 or more the time-based
        // size applies fully.
        double globe = smooth((3200.0 - dist) / 600.0);
        if (globe >= 0.999) return 1.0;
        double start = 436.0F;
        // Size grows from 0.072 at tick 436 to 0.9 at tick 524, where the divisor floor of 1 tick
        // only guards a zero span.
        double fall = Math.max(0.0F,
            Math.min(1.0F, (clock - (float) start) / Math.max(524.0F - (float) start, 1.0F)));
        double size = 0.072 + 0.828 * Math.pow(fall, 1.2);
        return 1.0 + (size - 1.0) * (1.0 - globe);
    }

    private static double[] starOffset(double[] eye, float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return new double[]{0, STAR_RADIUS / 12.0, 0};
        float clock = top.clock(partialTick);
        double[] centre = starCentre(clock, xyz(top.target()));
        double dx = centre[0] - eye[0];
        double dy = centre[1] - eye[1];
        double dz = centre[2] - eye[2];
        // Dividing by a scale under 1 lengthens the offset; scale 0.072 makes it about 13.9 times
        // longer.
        double scale = 1.0 / starScale(Math.sqrt(dx * dx + dy * dy + dz * dz), clock);
        return new double[] {
            dx * scale / STAR_RADIUS,
            dy * scale / STAR_RADIUS,
            dz * scale / STAR_RADIUS,
        };
    }

    /**
     * Uses level day time plus partial tick, falling back to 6000 when no level is loaded.
     */
    public static Vec3 sunDirection(float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        double time = level == null ? 6000.0 : (double) level.getDayTime() + partialTick;
        return HyperionStars.sunDirection(time);
    }

    public static Vec3 starPoint(float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return new Vec3(0.0, 2400.0, 0.0);
        double[] point = starCentre(top.clock(partialTick), xyz(top.target()));
        return new Vec3(point[0], point[1], point[2]);
    }

    public static Vec3 starAt(float clock, Vec3 target) {
        double[] point = starCentre(clock, xyz(target));
        return new Vec3(point[0], point[1], point[2]);
    }

    /**
     * Unit direction from the eye to the star centre; up when there is no top effect or the two
     * points coincide.
     */
    public static Vec3 beaconDir(Vec3 eye, float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return new Vec3(0, 1, 0);
        double[] origin = xyz(eye);
        double[] centre = starCentre(top.clock(partialTick), xyz(top.target()));
        double[] dir = unit(new double[]{centre[0] - origin[0], centre[1] - origin[1], centre[2] - origin[2]});
        return new Vec3(dir[0], dir[1], dir[2]);
    }

    /**
     * Fades in from tick 70 to 125 and out over 524-532, multiplied by 0.9 rising to 2.4 as the
     * post-launch fall^2.2 completes; tick 100 gives about 0.51.
     */
    private static float beacon(float partialTick) {
        HyperionFx top = HyperionFx.top();
        if (top == null) return 0.0F;
        float clock = top.clock(partialTick);
        float grow = (float) Math.pow(Math.max(0.0, Math.min(1.0, (clock - LAUNCH) / FALL_TICKS)), 2.2);
        return smooth((clock - 70.0) / 55.0) * (1.0F - smooth((clock - 524.0F) / 8.0F)) * (0.9F + 1.5F * grow);
    }

    /**
     * Smoothstep: input clamped to 0..1, then 3t² - 2t³, so 0.5 maps to 0.5 and ends flatten to 0
     * and 1.
     */
    static float smooth(double raw) {
        double t = Mth.clamp(raw, 0.0, 1.0);
        return (float) (t * t * (3.0 - 2.0 * t));
    }
}
