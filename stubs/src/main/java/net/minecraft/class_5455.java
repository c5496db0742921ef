// Stand-in for Minecraft's DynamicRegistryManager: the world's registries by key (a registry no one
// filled is empty).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5455 implements class_7225.class_7874 {
    private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        // A missing registry is created empty here; Minecraft throws.
        return (class_2378<E>) registries.computeIfAbsent(key, k -> new class_2378<>(null));
    }
}
