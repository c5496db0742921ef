// Stand-in for Minecraft's ComponentType: a data component's id and how its value is written to and
// read from NBT (compound, string, int or list values). Types built with the builder take their id
// from the component type registry and their NBT form from their codec.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Function;

public final class class_9331<T> {
    private final String id;
    private final Function<T, Object> toNbt;
    private final Function<Object, T> fromNbt;

    class_9331(String id, Function<T, Object> toNbt, Function<Object, T> fromNbt) {
        this.id = id;
        this.toNbt = toNbt;
        this.fromNbt = fromNbt;
    }

    String id() {
        return id != null ? id : String.valueOf(class_7923.field_49658.method_10221(this));
    }

    /** Stand-in for ComponentType.builder(). */
    public static <T> class_9332<T> method_57873() {
        return new class_9332<>();
    }

    /** Stand-in for ComponentType.Builder: the codec a value is saved with and the one it is synced with. */
    public static final class class_9332<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> packetCodec;

        public class_9332<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> packetCodec) {
            this.packetCodec = packetCodec;
            return this;
        }

        public class_9331<T> method_57880() {
            Codec<T> c = codec;
            // The packet codec is ignored here; Minecraft uses it to sync the value.
            return new class_9331<>(null, v -> c.write(v), c::read);
        }
    }

    Object write(Object value) {
        @SuppressWarnings("unchecked") T v = (T) value;
        return toNbt.apply(v);
    }

    T read(Object nbt) {
        return fromNbt.apply(nbt);
    }

    @Override
    public String toString() {
        return id;
    }
}
