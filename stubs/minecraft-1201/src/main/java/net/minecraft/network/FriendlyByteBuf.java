// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a growable big-endian byte buffer with the game's
// VarInt and UTF encodings (the SRG names) next to Netty's plain read/write names.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Minecraft's FriendlyByteBuf wraps a Netty ByteBuf; this stub is a plain array and has only the
 * methods below.
 */
public class FriendlyByteBuf {
  private byte[] data;
  private int writerIndex;
  private int readerIndex;

  public FriendlyByteBuf() {
    this.data = new byte[64];
  }

  public int readableBytes() {
    return writerIndex - readerIndex;
  }

  private void ensure(int more) {
    if (writerIndex + more > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + more));
  }

  private byte next() {
    if (readerIndex >= writerIndex) {
      throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
    }
    return data[readerIndex++];
  }

  public FriendlyByteBuf writeByte(int b) {
    ensure(1);
    data[writerIndex++] = (byte) b;
    return this;
  }

  public byte readByte() {
    return next();
  }

  public FriendlyByteBuf writeBoolean(boolean b) {
    return writeByte(b ? 1 : 0);
  }

  public boolean readBoolean() {
    return next() != 0;
  }

  public FriendlyByteBuf writeInt(int v) {
    for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
    return this;
  }

  public int readInt() {
    int v = 0;
    for (int i = 0; i < 4; i++) v = (v << 8) | (next() & 0xFF);
    return v;
  }

  public FriendlyByteBuf writeLong(long v) {
    for (int s = 56; s >= 0; s -= 8) writeByte((int) (v >>> s));
    return this;
  }

  public long readLong() {
    long v = 0;
    for (int i = 0; i < 8; i++) v = (v << 8) | (next() & 0xFFL);
    return v;
  }

  public FriendlyByteBuf writeFloat(float v) {
    return writeInt(Float.floatToIntBits(v));
  }

  public float readFloat() {
    return Float.intBitsToFloat(readInt());
  }

  public FriendlyByteBuf writeDouble(double v) {
    return writeLong(Double.doubleToLongBits(v));
  }

  public double readDouble() {
    return Double.longBitsToDouble(readLong());
  }

  /** writeVarInt: seven bits a byte, low first; a negative int takes five bytes. */
  public FriendlyByteBuf m_130130_(int v) {
    while ((v & ~0x7F) != 0) {
      writeByte((v & 0x7F) | 0x80);
      v >>>= 7;
    }
    return writeByte(v);
  }

  /** readVarInt. */
  public int m_130242_() {
    int v = 0;
    for (int shift = 0; ; shift += 7) {
      if (shift >= 35) throw new IllegalStateException("VarInt too big");
      byte b = next();
      v |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return v;
    }
  }

  /** writeUtf: the UTF-8 byte count as a VarInt, then the bytes; refuses a string over maxLength chars. */
  public FriendlyByteBuf m_130072_(String s, int maxLength) {
    // The limits throw IllegalStateException here, where Minecraft throws Netty's
    // EncoderException.
    if (s.length() > maxLength) {
      throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
    }
    byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
    m_130130_(bytes.length);
    ensure(bytes.length);
    System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
    writerIndex += bytes.length;
    return this;
  }

  /** readUtf: throws when the string is longer than maxLength chars (or its bytes could not be). */
  public String m_130136_(int maxLength) {
    int n = m_130242_();
    // The length checks here throw IllegalStateException, and a short buffer throws
    // IndexOutOfBoundsException, where Minecraft throws Netty's DecoderException.
    if (n > maxLength * 3) {
      throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
    }
    if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
    if (n > readableBytes()) throw new IndexOutOfBoundsException("string of " + n + " bytes past the end of the buffer");
    String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
    readerIndex += n;
    if (s.length() > maxLength) {
      throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
    }
    return s;
  }
}
