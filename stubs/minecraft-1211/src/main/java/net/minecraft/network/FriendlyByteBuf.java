// Stand-in for Minecraft 1.21.1's FriendlyByteBuf: a growable byte buffer with the game's wire encodings
// (big-endian numbers, VarInts, UTF-8 strings prefixed by their byte length as a VarInt).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Unlike the game's class, this neither extends nor wraps a Netty ByteBuf; it keeps its own array,
 * and its constructors take byte arrays, not a buffer.
 */
public class FriendlyByteBuf {
	private byte[] bytes;
	private int readerIndex;
	private int writerIndex;

	public FriendlyByteBuf() {
		this(new byte[64], 0);
	}

	/** A buffer to read the given bytes from. */
	public FriendlyByteBuf(byte[] data) {
		this(data.clone(), data.length);
	}

	private FriendlyByteBuf(byte[] bytes, int writerIndex) {
		this.bytes = bytes;
		this.writerIndex = writerIndex;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public boolean isReadable() {
		return readableBytes() > 0;
	}

	/** The bytes written and not yet read. */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
	}

	private void ensure(int more) {
		if (writerIndex + more > bytes.length) {
			bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + more));
		}
	}

	private void need(int n) {
		if (readableBytes() < n) {
			throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n
					+ ") exceeds writerIndex(" + writerIndex + ")");
		}
	}

	public FriendlyByteBuf writeByte(int value) {
		ensure(1);
		bytes[writerIndex++] = (byte) value;
		return this;
	}

	public byte readByte() {
		need(1);
		return bytes[readerIndex++];
	}

	public short readUnsignedByte() {
		return (short) (readByte() & 0xFF);
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		return writeByte(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public FriendlyByteBuf writeInt(int value) {
		writeByte(value >>> 24);
		writeByte(value >>> 16);
		writeByte(value >>> 8);
		return writeByte(value);
	}

	public int readInt() {
		return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
	}

	public FriendlyByteBuf writeLong(long value) {
		writeInt((int) (value >>> 32));
		return writeInt((int) value);
	}

	public long readLong() {
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public FriendlyByteBuf writeFloat(float value) {
		return writeInt(Float.floatToIntBits(value));
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public FriendlyByteBuf writeDouble(double value) {
		return writeLong(Double.doubleToLongBits(value));
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	/** Seven bits a byte, low bits first, the top bit telling that more follow; at most five bytes. */
	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		return writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			b = readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
			if (shift > 35) {
				throw new IllegalStateException("VarInt too big");
			}
		} while ((b & 0x80) != 0);
		return value;
	}

	public FriendlyByteBuf writeUtf(String text) {
		return writeUtf(text, 32767);
	}

	/** Refuses a string of more than maxLength characters, as the game does. */
	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		// For both of these limits the game throws Netty's EncoderException; this stub throws
		// IllegalArgumentException.
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
		}
		byte[] utf = text.getBytes(StandardCharsets.UTF_8);
		if (utf.length > maxLength * 3) {
			throw new IllegalArgumentException("String too big (was " + utf.length + " bytes encoded, max " + maxLength * 3 + ")");
		}
		writeVarInt(utf.length);
		ensure(utf.length);
		System.arraycopy(utf, 0, bytes, writerIndex, utf.length);
		writerIndex += utf.length;
		return this;
	}

	public String readUtf() {
		return readUtf(32767);
	}

	/** Refuses a string of more than maxLength characters, as the game does. */
	public String readUtf(int maxLength) {
		int size = readVarInt();
		// For these checks, and for a length larger than the bytes left, the game throws Netty's
		// DecoderException. This stub throws IllegalStateException here, or
		// IndexOutOfBoundsException from need.
		if (size > maxLength * 3) {
			throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
					+ size + " > " + maxLength * 3 + ")");
		}
		if (size < 0) {
			throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		}
		need(size);
		String text = new String(bytes, readerIndex, size, StandardCharsets.UTF_8);
		readerIndex += size;
		if (text.length() > maxLength) {
			throw new IllegalStateException("The received string length is longer than maximum allowed ("
					+ text.length() + " > " + maxLength + ")");
		}
		return text;
	}
}
