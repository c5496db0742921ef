// Stand-in for Armourer's Workshop's OpenEquipmentSlot: its equipment slots (the armour ones).
package moe.plushie.armourers_workshop.core.utils;

public enum OpenEquipmentSlot {
    HEAD, CHEST, LEGS, FEET
}
