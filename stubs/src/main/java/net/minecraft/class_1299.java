// Stand-in for Minecraft's EntityType: a type id; the entity type registry holds the registered ones.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** The type of an entity the stand-in gives no type of its own; not registered. */
    public static final class_1299<class_1297> UNTYPED = new class_1299<>();

    /** Cobblemon registers its Pokémon entity type at start. */
    static void bootstrap() {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("cobblemon", "pokemon"), new class_1299<>());
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }
}
