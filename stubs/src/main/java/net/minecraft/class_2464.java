// Stand-in for Minecraft's BlockRenderType.
package net.minecraft;

public enum class_2464 {
    /** invisible */ field_11455,
    /** model */ field_11458
}
