// Stand-in for Minecraft's ComponentType: a data component's id and how its value is written to and
// read from NBT (compound, string, int or list values).
package net.minecraft;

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
        return id;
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
