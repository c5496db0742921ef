package dev.bridenex

import net.minecraft.class_1263
import net.minecraft.class_1735

/** The slot that holds the worn backpack (index 0 of the player's equip inventory). */
class BackpackEquipSlot(inventory: class_1263, index: Int, x: Int, y: Int) : class_1735(inventory, index, x, y)
