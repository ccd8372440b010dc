// Stand-in for Rimulib's RimuPacket (1.21.1): a payload type on a channel, with the writer and reader that
// carry it over the wire.
package cyou.rimuru.rimulib.mc1211.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class RimuPacket<T> {
	private final ResourceLocation id;
	private final Class<T> type;
	private final Writer<T> writer;
	private final Reader<T> reader;

	private RimuPacket(ResourceLocation id, Class<T> type, Writer<T> writer, Reader<T> reader) {
		this.id = id;
		this.type = type;
		this.writer = writer;
		this.reader = reader;
	}

	public static <T> RimuPacket<T> of(ResourceLocation id, Class<T> type, Writer<T> writer, Reader<T> reader) {
		return new RimuPacket<>(id, type, writer, reader);
	}

	public ResourceLocation id() {
		return id;
	}

	public Class<T> type() {
		return type;
	}

	/** The payload's bytes, through the writer. */
	public byte[] encode(T payload) {
		FriendlyByteBuf buf = new FriendlyByteBuf();
		writer.write(payload, buf);
		return buf.toByteArray();
	}

	/** The payload read back from its bytes; bytes left over mean the reader and writer disagree. */
	public T decode(byte[] bytes) {
		return decode(new FriendlyByteBuf(bytes));
	}

	/** The payload read from the buffer, which it must use up. */
	public T decode(FriendlyByteBuf buf) {
		T payload = reader.read(buf);
		if (buf.isReadable()) {
			throw new IllegalStateException("Packet " + id + " was larger than I expected, found "
					+ buf.readableBytes() + " bytes extra whilst reading it");
		}
		return payload;
	}

	@Override
	public String toString() {
		return id.toString();
	}

	@FunctionalInterface
	public interface Writer<T> {
		void write(T payload, FriendlyByteBuf buf);
	}

	@FunctionalInterface
	public interface Reader<T> {
		T read(FriendlyByteBuf buf);
	}
}
