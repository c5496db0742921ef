// Stand-in for Mojang's Codec (DataFixerUpper): a value's saved form, here its NBT value and back.
package com.mojang.serialization;

public interface Codec<A> {
    /** Strings are saved as themselves. */
    Codec<String> STRING = new Codec<>() {
        @Override public Object write(String value) { return value; }
        @Override public String read(Object nbt) {
            if (!(nbt instanceof String s)) throw new IllegalArgumentException("not a string: " + nbt);
            return s;
        }
    };

    /** The NBT value {@code value} is saved as (used by the stand-in component types). */
    Object write(A value);

    /** The value read back from its NBT value; fails on a value of another kind. */
    A read(Object nbt);

    /** This codec as one named field of a record. */
    default MapCodec<A> fieldOf(String name) {
        // The name is ignored, unlike Mojang's fieldOf, which uses that key.
        return new MapCodec<>((A value) -> value);
    }
}
