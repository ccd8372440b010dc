// Stand-in for Minecraft 1.20.1's Resource: one file of a resource pack, opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
  /** Opens the file's bytes. */
  public interface IoSupplier {
    InputStream get() throws IOException;
  }

  private final IoSupplier stream;

  public Resource(IoSupplier stream) {
    this.stream = stream;
  }

  /** open */
  public InputStream m_215507_() throws IOException {
    return stream.get();
  }
}
