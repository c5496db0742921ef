// Stand-in for Minecraft's Rarity: how rare an item is.
package net.minecraft;

public enum class_1814 {
    /** common */
    field_8906,
    /** uncommon */
    field_8907,
    /** rare */
    field_8903,
    /** epic */
    field_8904
}
