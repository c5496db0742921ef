// Stand-in for Minecraft's RegistryWrapper and its WrapperLookup (the registries an item stack is
// encoded with; the world hands one out).
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
    }
}
