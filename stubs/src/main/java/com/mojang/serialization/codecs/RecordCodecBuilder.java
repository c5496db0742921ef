// Stand-in for Mojang's RecordCodecBuilder: a record's codec built from its fields and the function
// that makes the record from them.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;

    public RecordCodecBuilder(MapCodec<F> codec) {
        this.codec = codec;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    /** Stand-in for RecordCodecBuilder.Instance: groups the fields. */
    public static final class Instance<O> {
        public <F1> Group1<O, F1> group(RecordCodecBuilder<O, F1> field) {
            // The field is dropped here, unlike Mojang's group, which keeps it.
            return new Group1<>();
        }
    }

    /** Stand-in for Products.P1: one field, made into the record by {@code apply}. */
    public static final class Group1<O, F1> {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> factory) {
            return new RecordCodecBuilder<>(new MapCodec<>(factory));
        }
    }
}
