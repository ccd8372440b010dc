// Stand-in for Minecraft 1.20.1's ClientLevel: the client's copy of the level it is connected to.
// In the stand-in game the client shares the server's level, so every read (blocks, heights,
// chunks, time, weather) answers from that level; it adds the sky's darkness and cloud colour,
// which the game computes on the client, and the dimension's sky effects.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
  private final Level server;

  public ClientLevel(Level server) {
    super(server.m_46472_(), 0);
    this.server = server;
  }

  @Override
  public BlockState m_8055_(BlockPos pos) {
    return server.m_8055_(pos);
  }

  @Override
  public int m_6924_(Heightmap.Types type, int x, int z) {
    return server.m_6924_(type, x, z);
  }

  @Override
  public int m_141937_() {
    return server.m_141937_();
  }

  @Override
  public boolean m_7232_(int chunkX, int chunkZ) {
    return server.m_7232_(chunkX, chunkZ);
  }

  @Override
  public DimensionType m_6042_() {
    return server.m_6042_();
  }

  @Override
  public long m_46467_() {
    return server.m_46467_();
  }

  @Override
  public long m_46468_() {
    return server.m_46468_();
  }

  @Override
  public long m_8044_() {
    return server.m_8044_();
  }

  @Override
  public boolean m_46471_() {
    return server.m_46471_();
  }

  @Override
  public float m_46722_(float partialTick) {
    return server.m_46722_(partialTick);
  }

  /** effects: how this dimension's sky is drawn. */
  public DimensionSpecialEffects m_104583_() {
    return DimensionSpecialEffects.OVERWORLD;
  }

  /** getSkyDarken: the light the sky gives the land, 0.2 at night to 1 by day, dimmed by rain. */
  public float m_104805_(float partialTick) {
    return 0.2f + 0.8f * daylight() * (1f - m_46722_(partialTick) * 5f / 16f);
  }

  /** getCloudColor: white by day, dark by night, greyed by rain. */
  public Vec3 m_104808_(float partialTick) {
    float day = daylight();
    float grey = 1f - m_46722_(partialTick) * 0.6f;
    return new Vec3(grey * (day * 0.9f + 0.1f), grey * (day * 0.9f + 0.1f), grey * (day * 0.85f + 0.15f));
  }

  /** 1 while the sun is well up, 0 while it is well down, eased through dawn and dusk. */
  private float daylight() {
    float angle = m_6042_().m_63904_(m_8044_());
    return clamp((float) Math.cos(angle * Math.PI * 2) * 2f + 0.5f);
  }

  private static float clamp(float v) {
    return v < 0f ? 0f : Math.min(v, 1f);
  }
}
