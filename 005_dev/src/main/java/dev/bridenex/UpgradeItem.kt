package dev.bridenex

import net.minecraft.class_1792

/**
 * Slot-upgrade item; its stack data (hw_up, hw_add) is read through [BackpackApi].
 */
class UpgradeItem(settings: class_1792.class_1793) : class_1792(settings)
