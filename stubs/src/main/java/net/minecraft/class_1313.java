// Stand-in for Minecraft's MovementType.
package net.minecraft;

public enum class_1313 {
    /** self */ field_6308
}
