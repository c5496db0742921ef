// Stand-in for Mojang's MapCodec: as a block's codec, how the block is built from its settings;
// as a record's codec, how the record is built from its fields.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<?, A> factory;

    public MapCodec(Function<?, A> factory) {
        this.factory = factory;
    }

    /** The function that builds a value (for a block: from its settings). */
    public Function<?, A> factory() {
        return factory;
    }

    /** This field codec as a record's field (the getter that reads it is not kept). */
    public <O> com.mojang.serialization.codecs.RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new com.mojang.serialization.codecs.RecordCodecBuilder<>(this);
    }
}
