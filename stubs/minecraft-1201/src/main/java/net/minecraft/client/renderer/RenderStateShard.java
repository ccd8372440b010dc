// Stand-in for Minecraft 1.20.1's RenderStateShard: one piece of render state (shader, texture,
// blending, culling, write mask) that is set up before a draw and cleared after it, here through
// the stand-in RenderSystem's kept state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
  protected final String name;
  private final Runnable setup;
  private final Runnable clear;

  protected RenderStateShard(String name, Runnable setup, Runnable clear) {
    this.name = name;
    this.setup = setup;
    this.clear = clear;
  }

  /** setupRenderState */
  public void m_110185_() {
    setup.run();
  }

  /** clearRenderState */
  public void m_110188_() {
    clear.run();
  }

  @Override
  public String toString() {
    return name;
  }

  public static class ShaderStateShard extends RenderStateShard {
    public ShaderStateShard(Supplier<ShaderInstance> shader) {
      super("shader", () -> RenderSystem.setShader(shader), () -> {});
    }
  }

  public static class TransparencyStateShard extends RenderStateShard {
    public TransparencyStateShard(String name, Runnable setup, Runnable clear) {
      super(name, setup, clear);
    }
  }

  public static class CullStateShard extends RenderStateShard {
    public CullStateShard(boolean cull) {
      super("cull", () -> {
        if (!cull) RenderSystem.disableCull();
      }, () -> {
        if (!cull) RenderSystem.enableCull();
      });
    }
  }

  public static class WriteMaskStateShard extends RenderStateShard {
    public WriteMaskStateShard(boolean color, boolean depth) {
      // The color flag is ignored in this stub, so only the depth mask changes; the game also
      // turns off colour writes when color is false and turns them back on when clearing.
      super("write_mask", () -> {
        if (!depth) RenderSystem.depthMask(false);
      }, () -> {
        if (!depth) RenderSystem.depthMask(true);
      });
    }
  }

  public static class TextureStateShard extends RenderStateShard {
    public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
      // Blur and mipmap are ignored in this stub; the game also applies them as the bound
      // texture's filter before binding it.
      super("texture", () -> RenderSystem.setShaderTexture(0, texture), () -> {});
    }
  }
}
