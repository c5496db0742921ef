// Stand-in for Minecraft's PacketByteBuf: sits on a netty ByteBuf and adds var-ints, strings and
// byte arrays.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a netty ByteBuf rather than extending it as Minecraft's PacketByteBuf does, so it cannot
 * be passed where a ByteBuf is expected; unwrap gives the buffer underneath, and only the netty
 * methods listed here are forwarded.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public ByteBuf unwrap() { return buf; }
    public boolean isReadable() { return buf.isReadable(); }
    public int readableBytes() { return buf.readableBytes(); }
    public byte readByte() { return buf.readByte(); }
    public int readInt() { return buf.readInt(); }
    public long readLong() { return buf.readLong(); }
    public float readFloat() { return buf.readFloat(); }
    public double readDouble() { return buf.readDouble(); }
    public boolean readBoolean() { return buf.readBoolean(); }
    public class_2540 readBytes(byte[] dst) { buf.readBytes(dst); return this; }
    public class_2540 writeByte(int v) { buf.writeByte(v); return this; }
    public class_2540 writeInt(int v) { buf.writeInt(v); return this; }
    public class_2540 writeFloat(float v) { buf.writeFloat(v); return this; }
    public class_2540 writeDouble(double v) { buf.writeDouble(v); return this; }
    public class_2540 writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public class_2540 writeBytes(byte[] src) { buf.writeBytes(src); return this; }
    public boolean release() { return buf.release(); }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new DecoderException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10804(int value) {
        writeVarInt(buf, value);
        return this;
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public byte[] method_10795() {
        int len = method_10816();
        if (len < 0 || len > readableBytes()) throw new DecoderException("ByteArray with size " + len + " is too big");
        byte[] out = new byte[len];
        readBytes(out);
        return out;
    }

    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        return readString(this, 32767);
    }

    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    public class_2540 method_10814(String s) {
        writeString(this, s, 32767);
        return this;
    }

    public class_2540 method_10788(String s, int maxLength) {
        writeString(this, s, maxLength);
        return this;
    }

    public class_2540 method_53002(int value) {
        writeInt(value);
        return this;
    }

    public class_2540 method_52974(long value) {
        buf.writeLong(value);
        return this;
    }

    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    public class_2540 method_52941(float value) {
        writeFloat(value);
        return this;
    }

    public class_2540 method_52997(int value) {
        writeByte(value);
        return this;
    }

    public class_2540 method_52940(double value) {
        writeDouble(value);
        return this;
    }

    static String readString(class_2540 b, int maxLength) {
        ByteBuf buf = b.buf;
        int len = b.method_10816();
        if (len > maxLength * 3) throw new DecoderException("String too long: " + len + " bytes");
        if (len < 0 || len > buf.readableBytes()) throw new DecoderException("String length " + len + " past the buffer");
        String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
        buf.skipBytes(len);
        if (s.length() > maxLength) throw new DecoderException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    static void writeString(class_2540 b, String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too long: " + s.length() + " > " + maxLength);
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.buf, bytes.length);
        b.buf.writeBytes(bytes);
    }
}
