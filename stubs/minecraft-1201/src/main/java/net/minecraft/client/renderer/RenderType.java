// Stand-in for Minecraft 1.20.1's RenderType: a named vertex format, primitive mode and composite
// render state; end() draws what a buffer builder holds with that state set up (the draw is
// recorded by the stand-in RenderSystem) and tolerates a builder that holds nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
  private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
    super(name, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
  }

  /** create */
  public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
      boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
    return new RenderType(name, format, mode, state);
  }

  /** end: draws the builder's vertices, if it is building, with this type's state. */
  public void m_276775_(BufferBuilder builder, VertexSorting sorting) {
    if (!builder.m_85732_()) return;
    BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
    if (rendered.vertices().isEmpty()) return;
    m_110185_();
    BufferUploader.m_231202_(rendered);
    m_110188_();
  }

  public static final class CompositeState {
    final List<RenderStateShard> shards;

    private CompositeState(List<RenderStateShard> shards) {
      this.shards = List.copyOf(shards);
    }

    /** builder */
    public static CompositeStateBuilder m_110628_() {
      return new CompositeStateBuilder();
    }

    public static final class CompositeStateBuilder {
      private final List<RenderStateShard> shards = new ArrayList<>();

      /** setShaderState */
      public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) {
        shards.add(shader);
        return this;
      }

      /** setTransparencyState */
      public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) {
        shards.add(transparency);
        return this;
      }

      /** setCullState */
      public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) {
        shards.add(cull);
        return this;
      }

      /** setWriteMaskState */
      public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard mask) {
        shards.add(mask);
        return this;
      }

      /** setTextureState */
      public CompositeStateBuilder m_173290_(RenderStateShard.TextureStateShard texture) {
        shards.add(texture);
        return this;
      }

      /** createCompositeState */
      public CompositeState m_110691_(boolean outline) {
        return new CompositeState(shards);
      }
    }
  }
}
