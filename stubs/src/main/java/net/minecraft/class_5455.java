// Stand-in for Minecraft's DynamicRegistryManager: the world's registries as a lookup.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
