// Stand-in for the Minecraft class net.minecraft.network.FriendlyByteBuf.
package net.minecraft.network;

import java.util.Arrays;

/**
 * Backed by a growing byte array rather than a Netty buffer; reading past the written end throws,
 * as Netty does.
 */
public class FriendlyByteBuf {
    private byte[] data;
    private int w, r;

    public FriendlyByteBuf() { data = new byte[64]; }

    public int readableBytes() { return w - r; }

    public FriendlyByteBuf writeByte(int b) {
        if (w == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[w++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (r >= w) throw new IndexOutOfBoundsException("read past end of buffer (" + w + " bytes)");
        return data[r++];
    }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int m_130242_() {
        int v = 0;
        for (int i = 0; i < 5; i++) {
            byte b = readByte();
            v |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeInt(int v) {
        for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s);
        return this;
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (readByte() & 0xFF);
        return v;
    }

    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >>> 32)); return writeInt((int) v); }
    public long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToRawIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double v) { return writeLong(Double.doubleToRawLongBits(v)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeBoolean(boolean v) { return writeByte(v ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
}
