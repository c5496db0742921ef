/*
 * Armour item that passes its name, tooltip and glint overrides through CraftDisplay. Each
 * override first computes the superclass result and hands it over as the fallback, so a stack
 * without a custom id looks unchanged. The material and settings are fixed; only the armour type
 * varies.
 */
package dev.zenvivik.item

import net.minecraft.class_1738
import net.minecraft.class_1740
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1836
import net.minecraft.class_2561

/** A custom armour item. */
class CraftArmorItem(type: class_1738.class_8051) :
    class_1738(class_1740.field_7892, type, class_1792.class_1793()) {

    override fun method_7864(stack: class_1799): class_2561 =
        CraftDisplay.nameOf(stack, super.method_7864(stack))

    override fun method_7851(
        stack: class_1799,
        context: class_1792.class_9635,
        tooltip: MutableList<class_2561>,
        type: class_1836,
    ) {
        super.method_7851(stack, context, tooltip, type)
        // Runs after super, so any definition lore lands below the superclass tooltip lines, with
        // blank lore entries skipped.
        CraftDisplay.appendLore(stack, tooltip)
    }

    override fun method_7886(stack: class_1799): Boolean =
        CraftDisplay.glint(stack, super.method_7886(stack))
}
