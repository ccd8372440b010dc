/*
 * Wraps an off-screen render target of fixed size that is created on the first begin. At that
 * moment it is registered with the game's texture manager under location through the View adapter,
 * so later draws can sample it by that location. Callers draw into it between begin and end on the
 * render thread. end always rebinds the main target, not whichever target was bound before begin.
 */
package dev.ss22.hyperion.mc1201.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

/**
 * Lazily allocated render target, registered with the texture manager under its location
 * so it can be sampled as a standard texture.
 *
 * <p>The target is allocated on the first {@link #begin}, on the render thread.
 */
public final class HyperionBakedTexture {

    private final ResourceLocation location;
    private final int width;
    private final int height;
    private TextureTarget target;

    public HyperionBakedTexture(ResourceLocation location, int width, int height) {
        this.location = location;
        this.width = width;
        this.height = height;
    }

    public ResourceLocation location() {
        return location;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /** Allocate the target if needed, optionally clear it, and bind it as the render target. */
    public RenderTarget begin(boolean clear) {
        RenderSystem.assertOnRenderThread();
        TextureTarget current = target;
        if (current == null) {
            current = new TextureTarget(width, height, false, Minecraft.f_91002_);
            current.m_83936_(GL11.GL_LINEAR);
            current.m_83931_(0f, 0f, 0f, 0f);
            target = current;
            Minecraft.m_91087_().m_91097_().m_118495_(location, new View(current));
            // A freshly created target is always cleared, whatever the caller passed.
            clear = true;
        }
        if (clear) {
            current.m_83954_(Minecraft.f_91002_);
        }
        current.m_83947_(true);
        return current;
    }

    /** Binds the main render target again. */
    public void end() {
        Minecraft.m_91087_().m_91385_().m_83947_(true);
    }

    public boolean ready() {
        // Until this is true, this class has registered nothing under location.
        return target != null;
    }

    /** Exposes a {@link RenderTarget}'s colour attachment as a standard texture. */
    private static final class View extends AbstractTexture {

        private final RenderTarget target;

        View(RenderTarget target) {
            this.target = target;
        }

        @Override
        public int m_117963_() {
            // Hands out the wrapped target's m_83975_ value instead of an id of its own.
            return target.m_83975_();
        }

        @Override
        public void m_117960_(boolean blur, boolean mipmap) {
            // Ignores the requested flags and always passes true and false up.
            super.m_117960_(true, false);
        }

        @Override
        public void m_6704_(ResourceManager resources) {
        }

        @Override
        public void m_117964_() {
        }
    }
}
