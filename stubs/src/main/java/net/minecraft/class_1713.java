// Stand-in for Minecraft's SlotActionType: how a slot is clicked.
package net.minecraft;

public enum class_1713 {
    /** pick up */ field_7790,
    /** shift-click: move to the other inventory */ field_7794
}
