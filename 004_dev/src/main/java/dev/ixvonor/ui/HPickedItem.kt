package dev.ixvonor.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799

/** ผลที่ส่งกลับจาก [HItemPickerScreen] */
@Environment(EnvType.CLIENT)
class HPickedItem(val stack: class_1799, val amount: Int, val snbt: String)
