// Stand-in for Minecraft's ModelTransformationMode: how an item is held or shown when drawn.
package net.minecraft;

public enum class_811 {
    field_4319
}
