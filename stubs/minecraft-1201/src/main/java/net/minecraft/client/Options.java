// Stand-in for Minecraft 1.20.1's Options: the client options the mod reads.
package net.minecraft.client;

public class Options {
  /** hideGui (F1) */
  public boolean f_92062_;
  private final OptionInstance<Integer> fov = new OptionInstance<>(70);
  private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
  /** The server's view distance in chunks, 0 until one is known. */
  public int serverRenderDistance;

  /** fov */
  public OptionInstance<Integer> m_231837_() {
    return fov;
  }

  /** renderDistance, in chunks */
  public OptionInstance<Integer> m_231984_() {
    return renderDistance;
  }

  /** getEffectiveRenderDistance: the option, capped by the server's view distance when known. */
  public int m_193772_() {
    return serverRenderDistance > 0 ? Math.min(renderDistance.m_231551_(), serverRenderDistance) : renderDistance.m_231551_();
  }
}
