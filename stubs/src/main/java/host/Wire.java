// Part of the stand-in host: carries payloads through their registered codecs, as the game's
// connection does, and keeps what each side sent for the host's `sent` command.
package host;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class Wire {
    private Wire() {}

    /** Payloads sent since the last `sent`, as printed lines. */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());
    /** Every payload sent since the start, for tests. */
    public static final List<class_8710> SENT_PAYLOADS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Encodes {@code payload} with the codec registered for its id in {@code registry} and decodes
     * it again, so a payload arrives as the other side would read it. An unregistered type fails.
     */
    public static class_8710 roundTrip(PayloadTypeRegistry<class_9129> registry, class_8710 payload, String side) {
        class_9139<? super class_9129, class_8710> codec = registry.codec(payload.method_56479().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + payload.method_56479() + " is not registered for " + side);
        }
        class_9129 buf = new class_9129(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            class_8710 out = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.method_56479());
            }
            return out;
        } finally {
            buf.release();
        }
    }

    /** Records a sent payload; {@code to} names the receiver (server mode) or is null. */
    public static void sent(String to, class_8710 payload) {
        SENT_PAYLOADS.add(payload);
        SENT.add((to == null ? "" : to + " <- ") + describe(payload));
    }

    /** ClassName(field=value, ...), byte arrays in hex (those that hold JSON as that text). */
    public static String describe(Object payload) {
        Class<?> c = payload.getClass();
        if (!c.isRecord()) {
            String text = payload.toString();
            return text.startsWith(c.getName() + "@") ? fields(payload) : text;
        }
        StringBuilder sb = new StringBuilder(c.getSimpleName()).append("(");
        RecordComponent[] parts = c.getRecordComponents();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(parts[i].getName()).append("=");
            try {
                sb.append(value(parts[i].getAccessor().invoke(payload)));
            } catch (ReflectiveOperationException e) {
                sb.append("?");
            }
        }
        return sb.append(")").toString();
    }

    /** A plain class without its own toString: ClassName(field=value, ...) from its instance fields. */
    private static String fields(Object payload) {
        StringBuilder sb = new StringBuilder(payload.getClass().getSimpleName()).append("(");
        String sep = "";
        for (Field f : payload.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                sb.append(sep).append(f.getName()).append("=").append(value(f.get(payload)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                sb.append(sep).append(f.getName()).append("=?");
            }
            sep = ", ";
        }
        return sb.append(")").toString();
    }

    /** UTF-8 JSON (an object or array) as its text, other bytes in hex. */
    private static String jsonText(byte[] bytes) {
        if (bytes.length > 0 && (bytes[0] == '{' || bytes[0] == '[')) {
            try {
                return java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(bytes)).toString();
            } catch (java.nio.charset.CharacterCodingException e) {
                // not text
            }
        }
        return HexFormat.of().formatHex(bytes);
    }

    private static String value(Object v) {
        if (v instanceof byte[] bytes) return jsonText(bytes);
        if (v != null && v.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) items.add(Array.get(v, i));
            return items.toString();
        }
        return String.valueOf(v);
    }
}
