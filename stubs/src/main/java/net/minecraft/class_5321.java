// Stand-in for Minecraft's RegistryKey: a registry id and a value id (a world's dimension, a
// registry's own key).
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    /** A key in the root registry (a dimension, a registry). */
    public class_5321(class_2960 id) {
        this(class_2960.method_60655("minecraft", "root"), id);
    }

    /** The key of a registry itself. */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 id) {
        return new class_5321<>(id);
    }

    public class_2960 method_29177() {
        return value;
    }
}
