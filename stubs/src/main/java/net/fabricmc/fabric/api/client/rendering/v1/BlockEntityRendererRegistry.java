// Stand-in for Fabric API's BlockEntityRendererRegistry: registers a block entity type's renderer
// factory with the game's BlockEntityRendererFactories (class_5616), which the host's `world` command
// draws the world's block entities with.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5614;
import net.minecraft.class_5616;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {}

    /** A later registration for the same type replaces the earlier one. */
    public static <E extends class_2586> void register(class_2591<? extends E> type, class_5614<E> factory) {
        class_5616.method_32144(type, factory);
    }

    public static <E extends class_2586> class_5614<E> get(class_2591<E> type) {
        return class_5616.get(type);
    }
}
