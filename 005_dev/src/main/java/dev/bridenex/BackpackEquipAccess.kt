package dev.bridenex

import net.minecraft.class_1277

/** The player's equip inventory (slot 0 = the worn backpack), added to the player by a mixin. */
interface BackpackEquipAccess {
    /**
     * The backticked name must match the mixin's bridenex$equip method exactly.
     */
    fun `bridenex$equip`(): class_1277
}
