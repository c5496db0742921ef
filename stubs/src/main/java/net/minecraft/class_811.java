// Stand-in for Minecraft's ModelTransformationMode: how an item model is posed (only the one the mods use).
package net.minecraft;

public enum class_811 {
    /** gui */ field_4317
}
