// Stand-in for Minecraft's EntityRendererFactory: makes the renderer of an entity type.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** Stand-in for EntityRendererFactory.Context: nothing the mods read. */
    final class class_5618 {
    }
}
