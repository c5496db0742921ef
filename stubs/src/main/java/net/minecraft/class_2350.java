// Stand-in for Minecraft's Direction: the face of a block a click hits.
package net.minecraft;

public enum class_2350 {
    /** up */ field_11036
}
