// Stand-in for Rimulib's RimuPacket (1.20.1): a channel id bound to a payload class with its writer and reader.
package cyou.rimuru.rimulib.mc1201.net;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class RimuPacket<T> {
  private final ResourceLocation id;
  private final Class<T> type;
  private final BiConsumer<T, FriendlyByteBuf> writer;
  private final Function<FriendlyByteBuf, T> reader;

  private RimuPacket(ResourceLocation id, Class<T> type, BiConsumer<T, FriendlyByteBuf> writer,
      Function<FriendlyByteBuf, T> reader) {
    this.id = id;
    this.type = type;
    this.writer = writer;
    this.reader = reader;
  }

  public static <T> RimuPacket<T> of(ResourceLocation id, Class<T> type, BiConsumer<T, FriendlyByteBuf> writer,
      Function<FriendlyByteBuf, T> reader) {
    return new RimuPacket<>(id, type, writer, reader);
  }

  public ResourceLocation id() {
    return id;
  }

  public Class<T> type() {
    return type;
  }

  /** Encodes a payload into a fresh buffer through the packet's writer. */
  public FriendlyByteBuf encode(Object payload) {
    FriendlyByteBuf buf = new FriendlyByteBuf();
    writer.accept(type.cast(payload), buf);
    return buf;
  }

  /** Decodes a payload through the packet's reader; bytes left over are an error, as on a real connection. */
  public T decode(FriendlyByteBuf buf) {
    T payload = reader.apply(buf);
    if (buf.readableBytes() > 0) {
      throw new IllegalStateException("Packet " + id + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
    }
    return payload;
  }

  @Override
  public String toString() {
    return id.toString();
  }
}
