// Stand-in for Mojang's MapCodec, as a block's codec: how the block is built from its settings.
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
}
