/*
 * Wires the strike visuals into the client. install adds NeoForge listeners, then runs the setup
 * steps, of which camera through film each catch their own failures so later steps still run.
 * Strikes arrive as HyperionFxPayload packets, are moved onto the client thread and handed to
 * HyperionFilm. Each client tick polls the skill key and advances active strikes once per game
 * tick. Each frame loads shaders lazily, updates the sky and, with a shader pack, paints baked
 * textures. The sky stage and renderWorld draw the dome and light, and logging out clears all
 * strike state. Guarded pieces check HyperionGuard.broken with a key and report any Throwable to
 * HyperionGuard.fail under that key.
 */
package dev.ss22.hyperion.mc1211n.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import cyou.rimuru.rimulib.mc1211.client.magic.ClientSkills;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillKeys;
import cyou.rimuru.rimulib.mc1211.client.magic.SkillTuning;
import cyou.rimuru.rimulib.mc1211.client.net.RimuNetClient;
import cyou.rimuru.rimulib.mc1211.client.render.PostFx;
import cyou.rimuru.rimulib.mc1211.skill.SkillHolder;
import cyou.rimuru.rimulib.mc1211.skill.SkillSet;

import dev.ss22.hyperion.mc1211n.HyperionCasting;
import dev.ss22.hyperion.mc1211n.HyperionMod;
import dev.ss22.hyperion.mc1211n.HyperionSkill;
import dev.ss22.hyperion.mc1211n.StarBridge;
import dev.ss22.hyperion.mc1211n.client.render.HyperionGlowAtlas;
import dev.ss22.hyperion.mc1211n.client.render.HyperionRenderTypes;
import dev.ss22.hyperion.mc1211n.client.render.HyperionShaderPacks;
import dev.ss22.hyperion.mc1211n.client.render.HyperionStarRenderer;
import dev.ss22.hyperion.mc1211n.client.render.HyperionVisuals;
import dev.ss22.hyperion.mc1211n.client.sky.HyperionSkyProgram;
import dev.ss22.hyperion.mc1211n.net.HyperionFxPayload;
import dev.ss22.hyperion.mc1211n.net.HyperionStarLockPayload;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Client-side wiring of SS-22 Hyperion: event listeners, packet receivers, the skill
 * key, shader loading and the per-frame and per-tick updates of the strike visuals.
 * Each optional piece is guarded so that a failure only removes that piece.
 */
public final class HyperionClient
{
    /**
     * Keeps install from adding every listener a second time.
     */
    private static boolean hooked;
    /**
     * Set before the first load attempt, so failed shaders are not retried every frame.
     */
    private static boolean shadersTried;

    /** The last game tick the active strikes were advanced on, so each tick advances them once. */
    private static long lastClock = Long.MIN_VALUE;

    /**
     * The listeners are added before the setup steps, so they are in place even if a step fails.
     */
    public static void install()
    {
        if (hooked) return;
        hooked = true;
        NeoForge.EVENT_BUS.addListener(HyperionClient::sky);
        NeoForge.EVENT_BUS.addListener(HyperionClient::fog);
        NeoForge.EVENT_BUS.addListener(HyperionClient::clientTick);
        NeoForge.EVENT_BUS.addListener(HyperionClient::leaving);
        NeoForge.EVENT_BUS.addListener(HyperionClient::frame);
        NeoForge.EVENT_BUS.addListener(HyperionClient::hud);
        camera();
        receive();
        starPlate();
        postChain();
        film();
        badge();
    }

    private static void starPlate()
    {
        // A failure leaves the named stars as they were and only logs a warning.
        try { CustomStarPanel.install(); }
        catch (Throwable t)
        {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't put up its custom-star plate; the five named stars are untouched.", t);
        }
    }

    /** Appends a colored spectrum tag for the current strike radius to the skill's badge. */
    private static void badge()
    {
        // The radius comes from the skill's tuned power; the section sign plus the color's code
        // character tints the tag, and the trailing section-sign r resets formatting.
        HyperionSkill.badge(() ->
        {
            final float radius = HyperionCasting.radiusOf(SkillTuning.power(HyperionSkill.INSTANCE));
            return " \u00A7" + HyperionVisuals.inkFor(radius).getChar()
                    + "[" + HyperionVisuals.spectrum(radius) + "]\u00A7r";
        });
    }

    private static void camera()
    {
        // A failure is recorded under the same "camera" key that apply checks.
        try { HyperionCamera.install(); }
        catch (Throwable t) { HyperionGuard.fail("camera", "the camera shake hook", t); }
    }

    /** Registers this mod's screen effect with the shared PostFx chain. */
    private static void postChain()
    {
        try
        {
            // capture and screenFx are handed to the shared chain under this mod's id.
            PostFx.register("shooting_star_ss22",
                    HyperionPostFx::capture, HyperionClient::screenFx);
        }
        catch (Throwable t)
        {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't join the post chain; strikes land without a flash.", t);
        }
    }

    private static void film()
    {
        try { HyperionFilm.install(); }
        catch (Throwable t) { HyperionGuard.fail("film", "the cutscene hooks", t); }
    }

    /** The per-frame screen effect, guarded so a failure disables only this effect. */
    private static void screenFx(net.minecraft.client.Camera camera, float partialTick)
    {
        // Checked every frame so a failed screen effect stays off without throwing again.
        if (HyperionGuard.broken("postfx")) return;
        try { HyperionPostFx.frame(camera, partialTick); }
        catch (Throwable t) { HyperionGuard.fail("postfx", "the screen effects", t); }
    }

    private static void receive()
    {
        try
        {
            // Packets are handled off the client thread, so execute queues start and lock onto it
            // and strike state is only changed there.
            RimuNetClient.receive(HyperionFxPayload.PACKET, (payload, context) -> context.client().execute(() -> start(payload)));
            RimuNetClient.receive(HyperionStarLockPayload.PACKET,
                    (payload, context) -> context.client().execute(() -> HyperionStarsClient.lock(payload.star(), payload.id())));
        }
        catch (Throwable t)
        {
            HyperionMod.LOG.warn("SS-22 Hyperion couldn't hook its visuals; strikes still happen without a show.", t);
        }
    }

    /**
     * Counts moveKey attempts; Integer.MAX_VALUE marks the work as finished so the limit check
     * stops it for good.
     */
    private static int keyTries;

    /**
     * Key handling and StarBridge.watch run every tick, even with no level or no strikes.
     */
    private static void tickStrikes(Minecraft mc)
    {
        moveKey();
        probeKey();
        StarBridge.watch();

        if (mc.level == null || HyperionFx.ACTIVE.isEmpty())
        {
            // Resetting lets the first tick of the next session advance strikes even if its game
            // time equals the last one seen.
            lastClock = Long.MIN_VALUE; // let the next session's first tick count
            return;
        }
        // Advance the strikes once per game tick.
        final long time = mc.level.getGameTime();
        // If two client ticks see the same game time, the second does nothing.
        if (time == lastClock) return;
        lastClock = time;
        // A copy is iterated so a strike that changes ACTIVE during tick does not cause a
        // ConcurrentModificationException.
        for (final HyperionFx fx : List.copyOf(HyperionFx.ACTIVE)) fx.tick(mc.level);
    }

    /** Whether the skill key or the remote's raw key was down on the previous check. */
    private static boolean keyWasDown;

    /**
     * Selects the skill on a fresh press of its key (or the remote's raw key) or on a
     * queued click, when no screen is open and the player holds the skill.
     */
    private static void probeKey()
    {
        final var mapping = SkillKeys.of(HyperionSkill.INSTANCE);
        // No mapping means moveKey has not attached a key yet; nothing is selected until it does.
        if (mapping == null) return;
        final boolean down = mapping.isDown() || RemoteKey.rawKey();
        // Only a change from up to down counts, so holding the key selects once, and keyWasDown is
        // updated before the checks below so a press made while a screen is open is not replayed.
        final boolean edge = down && !keyWasDown;
        keyWasDown = down;
        // Called before the early returns so a queued click is used up even when nothing gets
        // selected.
        final boolean consumed = mapping.consumeClick();
        if (!edge && !consumed) return;
        final var mc = Minecraft.getInstance();
        if (mc.screen != null) return;
        final var holder = SkillSet.of(HyperionSkill.INSTANCE);
        // The skill is selected only for a player who holds it.
        if (mc.player == null || holder == null || !SkillHolder.holds(mc.player, holder)) return;
        ClientSkills.select(HyperionSkill.INSTANCE);
        // Only the first selection is logged.
        if (!selectedOnce)
        {
            selectedOnce = true;
            HyperionMod.LOG.info("SS-22 Hyperion selects on its key again ({}).", mapping.getTranslatedKeyMessage().getString());
        }
    }

    private static boolean selectedOnce;

    /**
     * Moves the skill's key to F8 while it still sits on one of the old defaults, or
     * attaches the remote's own key when the skill has none. Gives up after 400 tries.
     */
    private static void moveKey()
    {
        // Gives up after roughly 400 ticks; once keyTries is Integer.MAX_VALUE this returns at
        // once, so it never overflows.
        if (keyTries > 400) return;
        keyTries++;
        try
        {
            final var mapping = SkillKeys.of(HyperionSkill.INSTANCE);
            if (mapping == null)
            {
                // No key from the Stellar Remote: attach our own once one can be made.
                if (RemoteKey.attach() != null)
                {
                    // Attaching succeeded, so moveKey stops here.
                    keyTries = Integer.MAX_VALUE;
                    HyperionMod.LOG.info("SS-22 Hyperion got no key from the Stellar Remote and made its own (F8).");
                }
                return;
            }
            final String bound = mapping.getTranslatedKeyMessage().getString();
            // A label of "V" triggers the rebind, while "F8" or any other key ends the attempts
            // without touching the binding; an untranslated "key.keyboard." name also counts as an
            // old default.
            final boolean onOldDefault = "B".equalsIgnoreCase(bound) || "V".equalsIgnoreCase(bound)
                    || "M".equalsIgnoreCase(bound) || bound.startsWith("key.keyboard.");
            if (!onOldDefault)
            {
                keyTries = Integer.MAX_VALUE;
                return;
            }
            // Rebinding happens at most once, since keyTries is set to the stop value right after.
            SkillKeys.rebind(HyperionSkill.INSTANCE, RemoteKey.key());
            keyTries = Integer.MAX_VALUE;
            HyperionMod.LOG.info("SS-22 Hyperion moved its default key from {} to F8.", bound);
        }
        catch (Throwable t)
        {
            // Retried on later ticks; only the first failure is logged.
            if (keyTries == 1) HyperionMod.LOG.warn("SS-22 Hyperion could not move its default key", t);
        }
    }

    private static void sky(final RenderLevelStageEvent event)
    {
        // The sky is drawn only at the AFTER_SKY stage, so other stages return at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        renderSky(event.getModelViewMatrix(), event.getProjectionMatrix(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false), event.getCamera());
    }

    private static void fog(final ViewportEvent.ComputeFogColor event)
    {
        // The fog color is copied into an array so HyperionSkyProgram.fog can change it in place
        // before it is written back.
        final float[] rgb = {event.getRed(), event.getGreen(), event.getBlue()};
        HyperionSkyProgram.fog(rgb, event.getCamera());
        event.setRed(rgb[0]);
        event.setGreen(rgb[1]);
        event.setBlue(rgb[2]);
    }

    private static void hud(final RenderGuiEvent.Post event)
    {
        HyperionTelemetry.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    private static void frame(final RenderFrameEvent.Pre event)
    {
        frameStart(event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }

    private static void clientTick(final ClientTickEvent.Post event)
    {
        tickStrikes(Minecraft.getInstance());
    }

    private static void leaving(final ClientPlayerNetworkEvent.LoggingOut event)
    {
        forget();
    }

    /**
     * Forwards unchanged to renderWorld.
     */
    public static void renderStage(final Matrix4f pose, final Matrix4f projection,
            final float partialTicks, final Camera camera)
    {
        renderWorld(pose, projection, partialTicks, camera);
    }

    /**
     * Draws the space dome when the sky is fully in space, then the strike's light.
     * Each part is guarded separately.
     */
    public static void renderWorld(final Matrix4f pose, final Matrix4f projection,
            final float partialTicks, final Camera camera)
    {
        // Uses the same 0.999 threshold as renderSky, so on each frame only one of the two draws
        // the dome, and both report to the "dome" key.
        if (!HyperionGuard.broken("dome")
                && HyperionSkyProgram.space(0.0f) > 0.999f) try
        {
            HyperionSkyProgram.render(pose, projection, partialTicks, camera);
        }
        catch (Throwable t)
        {
            HyperionGuard.fail("dome", "the space dome over the land", t);
        }

        // The light has its own key, so a broken dome does not stop the light.
        if (HyperionGuard.broken("light")) return;
        try
        {
            HyperionStarRenderer.render(pose, projection, partialTicks, camera);
        }
        catch (Throwable t)
        {
            HyperionGuard.fail("light", "the strike's light", t);
        }
    }

    public static void renderSky(final Matrix4f pose, final Matrix4f projection,
            final float partialTicks, final Camera camera)
    {
        if (HyperionGuard.broken("dome")) return;
        // Fully in space the dome is drawn from renderWorld instead.
        if (HyperionSkyProgram.space(0.0f) > 0.999f) return;
        try { HyperionSkyProgram.render(pose, projection, partialTicks, camera); }
        catch (Throwable t)
        {
            HyperionGuard.fail("dome", "the ember dome", t);
        }
    }

    /** Loads the glow and sky shaders once, on the first frame with a level. */
    private static void shaders()
    {
        // Waits for the first frame with a level.
        if (shadersTried || Minecraft.getInstance().level == null) return;
        shadersTried = true;
        // The glow shader is loaded only when HyperionRenderTypes has none yet; both setters get
        // null when loading fails.
        if (!HyperionRenderTypes.ready())
            HyperionRenderTypes.setShader(load("hyperion_glow", DefaultVertexFormat.POSITION_TEX_COLOR, "the strike's light won't be drawn"));
        HyperionSkyProgram.setShader(load("hyperion_sky", DefaultVertexFormat.POSITION, "the sky won't change during a strike"));
    }

    /**
     * Returns null on IOException or RuntimeException; other throwables reach the guard in
     * frameStart.
     */
    private static ShaderInstance load(final String name, final VertexFormat format, final String lost)
    {
        try
        {
            // Loaded through a provider that serves this mod's own shader files.
            return new ShaderInstance(ownNamespace(name), name, format);
        }
        catch (IOException | RuntimeException e)
        {
            HyperionMod.LOG.error("SS-22 Hyperion's {} shader didn't load, so {}", name, lost, e);
            return null;
        }
    }

    // Redirects minecraft-namespaced lookups under shaders/core/<asset> to this mod's namespace.
    private static ResourceProvider ownNamespace(final String asset)
    {
        final ResourceManager real = Minecraft.getInstance().getResourceManager();
        final String prefix = "shaders/core/" + asset;
        return location ->
        {
            final String path = location.getPath();
            // For example minecraft:shaders/core/hyperion_sky.json is read from shooting_star_ss22
            // instead; any path not starting with that prefix goes to the real manager unchanged.
            if ("minecraft".equals(location.getNamespace()) && path.startsWith(prefix))
                return real.getResource(
                        ResourceLocation.fromNamespaceAndPath("shooting_star_ss22", path));
            return real.getResource(location);
        };
    }

    /**
     * Runs on logout so no film, star lock or strike carries into the next world.
     */
    private static void forget()
    {
        HyperionFilm.clear();
        HyperionStarsClient.forget();
        HyperionFx.clear();
        HyperionGlowAtlas.release();
        HyperionSkyProgram.release();
    }

    private static void start(final HyperionFxPayload payload)
    {
        // Strikes that arrive with no level are dropped.
        if (Minecraft.getInstance().level == null) return;
        // Clears the once-only diagnostics so each strike logs its first-time lines again.
        HyperionDiag.reset();
        HyperionMod.LOG.info("SS-22 Hyperion strike started (Iris pack {}; {}; skill {}).",
                HyperionShaderPacks.active() ? "in use" : "off",
                HyperionShaderPacks.active() ? "the sky and the light go through baked textures"
                        : "the sky and the light are both drawn directly",
                StarBridge.installed() ? String.valueOf(StarBridge.skillIndex()) : "not installed");
        // The new strike goes to HyperionFilm.play; it is not added to ACTIVE here.
        HyperionFilm.play(new HyperionFx(payload));
    }

    /**
     * Per frame, before world rendering: loads the shaders once, updates the shader
     * pack state and the sky, and with a shader pack active paints the baked glow
     * atlas and sky while strikes are running.
     */
    public static void frameStart(final float partialTicks)
    {
        // A failure anywhere below disables the whole per-frame update through the "frame" key.
        if (HyperionGuard.broken("frame")) return;
        try
        {
            shaders();
            HyperionShaderPacks.update();
            HyperionSkyProgram.update(partialTicks);
            if (HyperionSkyProgram.current() == null)
                HyperionDiag.once("frame-wait", "frame tick ran with no strike look yet");
            else
                HyperionDiag.once("frame", "frame tick ran, the strike look is live");
            final var mc = Minecraft.getInstance();
            // Baked textures are painted only with a shader pack active, a level loaded and at
            // least one strike running.
            if (HyperionShaderPacks.active() && mc.level != null && !HyperionFx.ACTIVE.isEmpty())
            {
                HyperionGlowAtlas.paint(HyperionRenderTypes.shader());
                HyperionSkyProgram.paint(partialTicks);
            }
        }
        catch (Throwable t)
        {
            HyperionGuard.fail("frame", "the per-frame update", t);
        }
    }
}
