// Stand-in for Minecraft's BlockEntityRendererFactory: makes the renderer of a block entity type.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5615 context);

    /** Stand-in for BlockEntityRendererFactory.Context: nothing the mods read. */
    final class class_5615 {
    }
}
