// Stand-in for Minecraft 1.21.1's RenderType: a named way of drawing (a set of render state). Drawing a
// mesh sets the state up, notes the draw and clears the state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
	/**
	 * The format, mode, buffer size and the crumbling and sorting flags are dropped; Minecraft
	 * keeps them on the type.
	 */
	protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
			boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
	}

	public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
			boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
				() -> state.shards.forEach(RenderStateShard::setupRenderState),
				() -> state.shards.forEach(RenderStateShard::clearRenderState)) {
		};
	}

	/**
	 * The draw is noted under this type's name, with no sorting and no upload through
	 * BufferUploader as in Minecraft.
	 */
	public void draw(MeshData mesh) {
		setupRenderState();
		RenderSystem.drawn(name, mesh.vertexCount());
		mesh.close();
		clearRenderState();
	}

	public static final class CompositeState {
		private final List<RenderStateShard> shards;

		private CompositeState(List<RenderStateShard> shards) {
			this.shards = shards;
		}

		public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

		public static final class CompositeStateBuilder {
			private RenderStateShard shader, texture, transparency, cull, writeMask;

			public CompositeStateBuilder setShaderState(ShaderStateShard shard) { shader = shard; return this; }

			public CompositeStateBuilder setTextureState(RenderStateShard shard) { texture = shard; return this; }

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard shard) { transparency = shard; return this; }

			public CompositeStateBuilder setCullState(CullStateShard shard) { cull = shard; return this; }

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard shard) { writeMask = shard; return this; }

			public CompositeState createCompositeState(boolean outline) {
				List<RenderStateShard> shards = new ArrayList<>();
				for (RenderStateShard shard : new RenderStateShard[] {shader, texture, transparency, cull, writeMask})
					if (shard != null) shards.add(shard);
				return new CompositeState(shards);
			}
		}
	}
}
