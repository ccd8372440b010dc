/*
 * Keeps a fixed-size off-screen framebuffer that callers draw into between begin and end, and
 * exposes its colour attachment to the texture manager under a ResourceLocation. The buffer is
 * created on the first begin and registered through the View wrapper. close tears it down, after
 * which the next begin builds and registers a new one. All of this touches GL state and expects
 * the render thread.
 */
package dev.ss22.hyperion.mc1211n.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.GL11;

/**
 * One fixed-size buffer, drawn into and then served as a texture under a name.
 *
 * <p>The buffer is a {@link RenderTarget}: {@link #begin} binds it,
 * {@link #end} rebinds the main render target.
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

    public ResourceLocation location() { return location; }

    public int width() { return width; }

    public int height() { return height; }

    /**
     * Build the buffer if needed and bind it for drawing, clearing first when
     * asked to or when the buffer is new.
     */
    public RenderTarget begin(boolean clear) {
        RenderSystem.assertOnRenderThread();

        TextureTarget target = this.target;
        if (target == null) {
            // Made without a depth buffer and set to clear to fully transparent black, so a fresh
            // bake starts empty.
            target = new TextureTarget(width, height, false, Minecraft.ON_OSX);
            target.setFilterMode(GL11.GL_LINEAR);
            target.setClearColor(0f, 0f, 0f, 0f);
            this.target = target;
            Minecraft.getInstance().getTextureManager().register(location, new View(target));
            // A new buffer's contents are undefined, so it is cleared whatever the caller asked.
            clear = true;
        }

        if (clear) target.clear(Minecraft.ON_OSX);
        // Every begin must be followed by end before drawing to the screen again, because the
        // buffer stays bound for writing until then.
        target.bindWrite(true);
        return target;
    }

    public void end() {
        Minecraft.getInstance().getMainRenderTarget().bindWrite(true);
    }

    /** Release the buffer and the name it was registered under. */
    public void close() {
        if (target == null) return;
        // The name is released before the buffers are destroyed; because View's releaseId does
        // nothing, destroyBuffers is what frees the GL texture.
        Minecraft.getInstance().getTextureManager().release(location);
        target.destroyBuffers();
        // Clearing the field makes ready false and lets the next begin rebuild the buffer.
        target = null;
    }

    public boolean ready() { return target != null; }

    /**
     * The buffer's colour texture, served under a name. It does not
     * belong to the texture manager and is not released there.
     */
    private static final class View extends AbstractTexture {

        private final RenderTarget target;

        View(RenderTarget target) {
            this.target = target;
        }

        public int getId() {
            // The id is read from the target on each call rather than stored in the wrapper.
            return target.getColorTextureId();
        }

        @Override
        public void setFilter(boolean blur, boolean mipmap) {
            // The target was made linear and must stay that way.
            super.setFilter(true, false);
        }

        public void load(ResourceManager manager) {
        }

        public void releaseId() {
        }
    }
}
