// Stand-in for Minecraft's PistonBehavior.
package net.minecraft;

public enum class_3619 {
    /** normal */ field_15974,
    /** block: pistons cannot move it */ field_15972
}
