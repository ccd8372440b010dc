// Stand-in for Minecraft 1.21.1's RenderStateShard: one piece of render state (shader, texture,
// blending, culling, write mask) with what it sets up before a draw and clears after.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
	protected final String name;
	private final Runnable setupState;
	private final Runnable clearState;

	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	public void setupRenderState() { setupState.run(); }

	public void clearRenderState() { clearState.run(); }

	@Override
	public String toString() { return name; }

	public static class ShaderStateShard extends RenderStateShard {
		public ShaderStateShard(Supplier<ShaderInstance> shader) {
			super("shader", () -> RenderSystem.setShader(shader), () -> {});
		}
	}

	public static class TextureStateShard extends RenderStateShard {
		/**
		 * The blur and mipmap flags are ignored; Minecraft also sets the texture's filter from
		 * them.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super("texture", () -> RenderSystem.setShaderTexture(0, texture), () -> {});
		}
	}

	public static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setup, Runnable clear) {
			super(name, setup, clear);
		}
	}

	public static class CullStateShard extends RenderStateShard {
		public CullStateShard(boolean cull) {
			super("cull", () -> { if (!cull) RenderSystem.disableCull(); }, () -> { if (!cull) RenderSystem.enableCull(); });
		}
	}

	public static class WriteMaskStateShard extends RenderStateShard {
		/**
		 * The color flag is ignored; Minecraft also turns the colour mask off when it is false.
		 */
		public WriteMaskStateShard(boolean color, boolean depth) {
			super("write_mask", () -> { if (!depth) RenderSystem.depthMask(false); }, () -> { if (!depth) RenderSystem.depthMask(true); });
		}
	}
}
