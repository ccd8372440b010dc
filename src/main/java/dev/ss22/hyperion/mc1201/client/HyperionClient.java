/*
 * Ties the strike visuals into the client: install registers the Forge listeners once and then
 * hooks packets, the custom-star plate, the post chain, the cutscene input and the skill badge.
 * Incoming strike packets are moved onto the client thread, where start hands a new HyperionFx to
 * HyperionFilm. On every client tick the skill key is checked and active strikes are stepped once
 * per game tick; on every frame the shaders are loaded lazily and the sky and shader-pack state
 * are updated. Camera and fog events fold in the shake and the sky tint. Logging out clears the
 * film, star and effect state.
 */
package dev.ss22.hyperion.mc1201.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyou.rimuru.rimulib.mc1201.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1201.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1201.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1201.client.render.PostFx;
import cyou.rimuru.rimulib.mc1201.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1201.skill.SkillSet;

import dev.ss22.hyperion.mc1201.HyperionCasting;
import dev.ss22.hyperion.mc1201.HyperionMod;
import dev.ss22.hyperion.mc1201.HyperionSkill;
import dev.ss22.hyperion.mc1201.StarBridge;
import dev.ss22.hyperion.mc1201.client.render.HyperionGlowAtlas;
import dev.ss22.hyperion.mc1201.client.render.HyperionRenderTypes;
import dev.ss22.hyperion.mc1201.client.render.HyperionShaderPacks;
import dev.ss22.hyperion.mc1201.client.render.HyperionStarRenderer;
import dev.ss22.hyperion.mc1201.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1201.client.sky.HyperionSkyProgram;
import dev.ss22.hyperion.mc1201.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1201.net.HyperionStarLockPayload;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.joml.Matrix4f;

/**
 * The client's side of a strike: it hooks the events, loads the shaders,
 * receives the strike packets and starts the show. Every hook that may fail
 * only logs and leaves the rest running.
 */
public final class HyperionClient {
    /**
     * Guards install, since registering the listeners twice would make every hook fire twice per
     * event.
     */
    private static boolean hooked;
    /**
     * Set before loading, so a shader that fails is not retried every frame.
     */
    private static boolean shadersTried;
    /**
     * Long.MIN_VALUE means no game tick has been stepped yet, so the first real tick always
     * counts.
     */
    private static long lastClock = Long.MIN_VALUE;
    /**
     * Counts moveKey attempts; Integer.MAX_VALUE marks it finished and keeps it above the 400 cap
     * for good.
     */
    private static int keyTries;
    /**
     * The key state from the previous tick, which probeKey needs to turn a held key into a single
     * press.
     */
    private static boolean keyWasDown;
    private static boolean selectedOnce;

    private HyperionClient() {}

    public static void install() {
        if (hooked) return;
        hooked = true;
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::sky);
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::fog);
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::camera);
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::frameStart);
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::clientTick);
        MinecraftForge.EVENT_BUS.addListener(HyperionClient::leaving);
        // LOWEST priority runs this after the other handlers of the same event, so the strike HUD
        // is drawn over what they draw.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, HyperionClient::renderStrikeHud);
        // Each step below catches its own failures, so one that fails doesn't stop the ones after
        // it.
        receive();
        starPlate();
        postChain();
        film();
        badge();
    }

    private static void starPlate() {
        try {
            CustomStarPanel.install();
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't put up its custom-star plate; the five named stars are untouched.", t);
        }
    }

    /**
     * A coloured tag next to the skill, built from the radius of the current power,
     * so it follows the live tuning.
     */
    private static void badge() {
        // The supplier is stored rather than its result, so the radius is read from the tuned
        // power every time the tag is built.
        HyperionSkill.badge(() -> {
            float r = HyperionCasting.radiusOf(SkillTuning.power(HyperionSkill.INSTANCE));
            // § followed by a code starts a colour, and §r resets formatting so the colour doesn't
            // spill past the tag.
            return " \u00A7" + HyperionVisuals.inkFor(r).m_178510_() + "[" + HyperionVisuals.spectrum(r) + "]\u00A7r";
        });
    }

    private static void postChain() {
        try {
            PostFx.register("shooting_star_ss22", HyperionPostFx::capture, HyperionClient::screenFx);
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't join the post chain; strikes land without a flash.", t);
        }
    }

    private static void screenFx(Camera camera, float partialTick) {
        try {
            HyperionPostFx.frame(camera, partialTick);
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion's screen effects stopped for this session.", t);
        }
    }

    private static void film() {
        try {
            HyperionFilm.install();
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't hook the cutscene's input rules.", t);
        }
    }

    /** Handles the strike and star-lock packets on the client thread. */
    private static void receive() {
        try {
            RimuNetClient.receive(HyperionFxPayload.PACKET, (payload, ctx) ->
                    ctx.client().execute(() -> start((HyperionFxPayload) payload)));
            RimuNetClient.receive(HyperionStarLockPayload.PACKET, (payload, ctx) -> {
                // The payload is cast before scheduling, so the deferred task only captures the
                // star and id it needs.
                HyperionStarLockPayload lock = (HyperionStarLockPayload) payload;
                ctx.client().execute(() -> HyperionStarsClient.lock(lock.star(), lock.id()));
            });
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't hook its visuals; strikes still happen without a show.", t);
        }
    }

    private static void renderStrikeHud(RenderGuiEvent.Post event) {
        HyperionTelemetry.render(event.getGuiGraphics(), event.getPartialTick());
    }

    private static void clientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both a START and an END phase; filtering on END keeps the work to
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        tickStrikes(Minecraft.m_91087_());
    }

    private static void leaving(ClientPlayerNetworkEvent.LoggingOut event) { forget(); }

    private static void tickStrikes(Minecraft mc) {
        // Key handling and StarBridge.watch run every tick, even when no strike is active.
        moveKey();
        probeKey();
        StarBridge.watch();
        ClientLevel level = mc.f_91073_;
        if (level == null || HyperionFx.ACTIVE.isEmpty()) {
            // The sentinel is reset, so the first tick of the next strike is stepped even if game
            // time stayed the same.
            lastClock = Long.MIN_VALUE;
            return;
        }
        long clock = level.m_46467_();
        // Game time doesn't advance while paused, so strikes freeze there instead of running
        // ahead.
        if (clock == lastClock) return; // step the strikes once per game tick
        lastClock = clock;
        // Looping over a copy means any change to ACTIVE made while a strike ticks does not
        // disturb the loop.
        for (HyperionFx fx : List.copyOf(HyperionFx.ACTIVE)) fx.tick(level);
    }

    /** Selects the skill when its key goes down, with no screen open and the skill held. */
    private static void probeKey() {
        KeyMapping mapping = SkillKeys.of(HyperionSkill.INSTANCE);
        if (mapping == null) return;
        // the mapping's own state, or the raw key when the mapping doesn't see it
        boolean down = mapping.m_90857_() || RemoteKey.rawKey();
        // For example, a key held for three ticks reads true, false, false here, so holding it
        // selects only once.
        boolean pressedNow = down && !keyWasDown; // an edge, not a level
        keyWasDown = down;
        boolean consumed = mapping.m_90859_();
        // Either a new edge or a true result from the mapping's second check lets the selection go
        // ahead.
        if (!pressedNow && !consumed) return;
        Minecraft mc = Minecraft.m_91087_();
        SkillSet set = SkillSet.of(HyperionSkill.INSTANCE);
        boolean holding = mc.f_91074_ != null && set != null && SkillHolder.holds(mc.f_91074_, set);
        if (mc.f_91080_ != null || !holding) return;
        ClientSkills.select(HyperionSkill.INSTANCE);
        if (!selectedOnce) {        // logged only the first time
            selectedOnce = true;
            HyperionMod.LOG.info("SS-22 Hyperion selects on its key again ({}).", mapping.m_90863_().getString());
        }
    }

    /**
     * Moves the skill's key to F8 while it still sits on a default (B, V, M or an
     * unnamed key), or makes its own key when none is registered. Tries for at most
     * 400 ticks and stops for good once it has an answer.
     */
    private static void moveKey() {
        // keyTries runs from 0 to 400 here, which gives at most 401 attempts before it gives up.
        if (keyTries > 400) return;
        keyTries++;
        try {
            KeyMapping mapping = SkillKeys.of(HyperionSkill.INSTANCE);
            if (mapping == null) {
                // A null result from attach leaves keyTries counting, so creating the key is tried
                // again next tick.
                if (RemoteKey.attach() != null) {
                    keyTries = Integer.MAX_VALUE;
                    HyperionMod.LOG.info("SS-22 Hyperion got no key from the Stellar Remote"
                            + " and made its own (F8).");
                }
                return;
            }
            String name = mapping.m_90863_().getString();
            // A name starting with key.keyboard. is an untranslated key name, which is treated
            // like the stock defaults.
            boolean onTheirDefault = "B".equalsIgnoreCase(name) || "V".equalsIgnoreCase(name) || "M".equalsIgnoreCase(name)
                    || name.startsWith("key.keyboard.");
            if (!onTheirDefault) { keyTries = Integer.MAX_VALUE; return; } // already moved
            SkillKeys.rebind(HyperionSkill.INSTANCE, RemoteKey.key());
            keyTries = Integer.MAX_VALUE;
            HyperionMod.LOG.info("SS-22 Hyperion moved its default key from {} to F8.", name);
        } catch (Throwable t) {
            // Only the first failure is logged, so a failure that repeats over 400 ticks produces
            // one warning.
            if (keyTries == 1) HyperionMod.LOG.warn("SS-22 Hyperion could not move its default key", t);
        }
    }

    /** Drops everything the client was showing when leaving the world. */
    private static void forget() {
        HyperionFilm.clear();
        HyperionStarsClient.forget();
        HyperionFx.clear();
    }

    private static void sky(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        renderSky(event.getPoseStack(), event.getProjectionMatrix(),
                event.getPartialTick(), event.getCamera());
    }

    private static void fog(ViewportEvent.ComputeFogColor event) {
        // The colour is copied into an array so HyperionSkyProgram.fog can change it in place
        // before it is written back.
        float[] rgb = {event.getRed(), event.getGreen(), event.getBlue()};
        HyperionSkyProgram.fog(rgb, event.getCamera());
        event.setRed(rgb[0]);
        event.setGreen(rgb[1]);
        event.setBlue(rgb[2]);
    }

    private static void camera(ViewportEvent.ComputeCameraAngles event) {
        float[] shake = HyperionCamera.shake(event.getCamera().m_90583_(),
                (float) event.getPartialTick());
        // Null leaves the computed angles untouched; otherwise the shake is added on top of them.
        if (shake == null) return;
        event.setYaw(event.getYaw() + shake[0]);
        event.setPitch(event.getPitch() + shake[1]);
    }

    private static void frameStart(TickEvent.RenderTickEvent event) {
        // Runs at the start of the frame, so shaders and sky state are ready before anything is
        // drawn.
        if (event.phase != TickEvent.Phase.START) return;
        shaders();
        HyperionShaderPacks.update();
        HyperionSkyProgram.update(event.renderTickTime);
        // The atlas and sky are painted only with a shader pack on, a level loaded and at least
        // one strike active.
        if (HyperionShaderPacks.active()
                && Minecraft.m_91087_().f_91073_ != null
                && !HyperionFx.ACTIVE.isEmpty()) {
            // with a shader pack active, paint the glow atlas and sky once per frame
            HyperionGlowAtlas.paint(HyperionRenderTypes.shader());
            HyperionSkyProgram.paint(event.renderTickTime);
        }
    }

    /** Loads the shaders once, the first frame a level exists; a failed load leaves that shader null. */
    private static void shaders() {
        if (shadersTried || Minecraft.m_91087_().f_91073_ == null) return;
        shadersTried = true;
        // The glow shader is loaded only when the render types don't already have one; the sky
        // shader is always loaded here.
        if (!HyperionRenderTypes.ready()) {
            HyperionRenderTypes.setShader(load("hyperion_glow",
                    DefaultVertexFormat.f_85812_, "the strike's light won't be drawn"));
        }
        HyperionSkyProgram.setShader(load("hyperion_sky",
                DefaultVertexFormat.f_85814_, "the sky won't change during a strike"));
    }

    private static ShaderInstance load(String name, VertexFormat format, String consequence) {
        try {
            // Failure here returns null, and that null is passed to setShader as it is.
            return new ShaderInstance(ownNamespace(name), name, format);
        } catch (Throwable t) {
            HyperionMod.LOG.error("SS-22 Hyperion's {} shader didn't load, so {}", name, consequence, t);
            return null;
        }
    }

    /**
     * Serves minecraft:shaders/core/{@code name}* from this mod's namespace and
     * everything else from the normal resources.
     */
    private static ResourceProvider ownNamespace(String name) {
        ResourceManager vanilla = Minecraft.m_91087_().m_91098_();
        String ours = "shaders/core/" + name;
        return loc -> {
            String path = loc.m_135815_();
            // The prefix check catches every file whose name starts with the shader name. For
            // example, minecraft:shaders/core/hyperion_glow.json is read as
            // shooting_star_ss22:shaders/core/hyperion_glow.json, and the same holds for its
            // program files.
            if ("minecraft".equals(loc.m_135827_()) && path.startsWith(ours)) {
                return vanilla.m_213713_(new ResourceLocation("shooting_star_ss22", path));
            }
            return vanilla.m_213713_(loc);
        };
    }

    public static void renderSky(PoseStack pose, Matrix4f projection, float partialTick, Camera camera) {
        // Above 0.999 renderWorld draws the sky instead, so each frame draws the sky from exactly
        // one of the two paths.
        if (HyperionSkyProgram.space(0f) > 0.999f) return;
        try {
            HyperionSkyProgram.render(pose, projection, partialTick, camera);
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion's sky stopped for this session.", t);
        }
    }

    /** Renders with a pose matrix handed in from outside instead of a pose stack. */
    public static void renderStage(Matrix4f pose, Matrix4f projection, float partialTick, Camera playerCamera) {
        // The matrix is loaded into a fresh stack, so renderWorld can take it like any other pose
        // stack.
        PoseStack stack = new PoseStack();
        stack.m_252931_(pose);
        renderWorld(stack, projection, partialTick, playerCamera);
    }

    public static void renderWorld(PoseStack pose, Matrix4f projection, float partialTick, Camera camera) {
        if (HyperionSkyProgram.space(0f) > 0.999f) {
            try {
                HyperionSkyProgram.render(pose, projection, partialTick, camera);
            } catch (Throwable t) {
                HyperionMod.LOG.warn("SS-22 Hyperion's sky stopped for this session.", t);
            }
        }
        // The star is drawn after the sky and in its own try, so a sky failure still leaves the
        // light drawn.
        try {
            HyperionStarRenderer.render(pose, projection, partialTick, camera);
        } catch (Throwable t) {
            HyperionMod.LOG.warn("SS-22 Hyperion's light stopped for this session.", t);
        }
    }

    private static void start(HyperionFxPayload payload) {
        // A packet that arrives after the level is gone is dropped.
        if (Minecraft.m_91087_().f_91073_ == null) return;
        HyperionMod.LOG.info("SS-22 Hyperion strike started (skill {}).",
                StarBridge.installed() ? String.valueOf(StarBridge.skillIndex()) : "not installed");
        HyperionFilm.play(new HyperionFx(payload));
    }

}
