/*
 * Generic item built from caller-supplied settings, sharing CraftArmorItem's pattern. Every
 * override computes the superclass result first and uses it as CraftDisplay's fallback. That
 * result is always computed, even when the definition replaces it.
 */
package dev.zenvivik.item

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561

/**
 * Base custom item. Name, lore and glint come from its definition via
 * [CraftDisplay].
 */
class CraftItem(settings: class_1792.class_1793) : class_1792(settings) {

    override fun method_7864(stack: class_1799): class_2561 =
        CraftDisplay.nameOf(stack, super.method_7864(stack))

    override fun method_7851(
        stack: class_1799,
        context: class_1792.class_9635,
        tooltip: MutableList<class_2561>,
        type: class_1836,
    ) {
        super.method_7851(stack, context, tooltip, type)
        // With an id but no loaded definition, CraftDisplay appends a placeholder line here
        // instead of lore.
        CraftDisplay.appendLore(stack, tooltip)
    }

    override fun method_7886(stack: class_1799): Boolean =
        CraftDisplay.glint(stack, super.method_7886(stack))
}
