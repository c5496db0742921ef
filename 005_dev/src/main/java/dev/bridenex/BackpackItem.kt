/*
 * Backpack item that attaches tooltip data only to stacks the backpack API recognises, so other
 * stacks get no custom tooltip.
 */
package dev.bridenex

import java.util.Optional

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_5632

/**
 * バックパック本体アイテム。
 */
class BackpackItem(settings: class_1792.class_1793) : class_1792(settings) {
    override fun method_32346(stack: class_1799): Optional<class_5632> {
        return if (BackpackApi.isBackpack(stack)) Optional.of(BackpackTooltipData()) else Optional.empty()
    }
}
