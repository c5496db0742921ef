// Stand-in for Minecraft's PacketCodec: decode from / encode to a buffer.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** A codec that writes nothing and always decodes to {@code value}. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        // Encoding any value is accepted here; Minecraft throws on one unequal to the given value.
        return of((buf, v) -> {}, buf -> value);
    }

    /** A codec from a value-first encoder and a decoder. */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return of((buf, v) -> encoder.accept(v, buf), decoder);
    }

    /** A codec of a single field. */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec, Function<C, T1> getter, Function<T1, C> factory) {
        return of((buf, v) -> codec.encode(buf, getter.apply(v)), buf -> factory.apply(codec.decode(buf)));
    }

    private static <B, V> class_9139<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    /** The same codec over a narrower buffer type. */
    @SuppressWarnings("unchecked")
    default <S extends B> class_9139<S, V> method_56430() {
        return (class_9139<S, V>) this;
    }

    /** Maps the value type both ways. */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((buf, o) -> encode(buf, from.apply(o)), buf -> to.apply(decode(buf)));
    }
}
