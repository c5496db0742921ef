// Stand-in for Minecraft's EquipmentSlot: the four armour slots.
package net.minecraft;

/**
 * Holds only the armour slots; Minecraft's also has hand slots.
 */
public enum class_1304 {
    field_6166, field_6172, field_6174, field_6169
}
