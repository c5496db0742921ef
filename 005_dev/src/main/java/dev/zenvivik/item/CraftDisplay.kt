package dev.zenvivik.item

import net.minecraft.class_1799
import net.minecraft.class_2561

/**
 * Applies an item definition to a stack's display: name, lore and glint from
 * the stack's custom id, resolved against [CraftDefs]. Every custom item class
 * routes its overrides here.
 */
object CraftDisplay {

    /** Minecraft's color escape is `§code`; the config carries `&code`. */
    private fun colour(raw: String): String = raw.replace('&', '\u00A7')

    /**
     * The name override for [stack]; [fallback] when the stack has no custom id,
     * an error name when the id is unknown.
     */
    fun nameOf(stack: class_1799, fallback: class_2561): class_2561 {
        // Stacks with no custom id keep the vanilla name.
        val id = CraftItems.defIdOf(stack) ?: return fallback
        // An id with no loaded definition shows in red, so it stands out rather than passing as a
        // normal item.
        val def = CraftDefs.get(id) ?: return class_2561.method_43470("\u00A7c? $id")
        val name = def.name
        // A blank name falls back to the raw id, so the name is never empty.
        return class_2561.method_43470(colour(if (name.isBlank()) def.id else name))
    }

    /** Appends the lore of [stack]'s definition, if it has one. */
    fun appendLore(stack: class_1799, lines: MutableList<class_2561>) {
        val id = CraftItems.defIdOf(stack) ?: return
        val def = CraftDefs.get(id)
        if (def == null) {
            // Marks stacks whose id is set but absent from the current definitions.
            lines.add(class_2561.method_43470("\u00A78definition not loaded"))
            return
        }
        (def.lore ?: emptyList()).filter { it.isNotBlank() }.forEach { lines.add(class_2561.method_43470(colour(it))) }
    }

    /** Whether [stack] shows the enchantment glint, per its definition. */
    fun glint(stack: class_1799, fallback: Boolean): Boolean {
        val id = CraftItems.defIdOf(stack) ?: return fallback
        // A missing definition keeps the vanilla glint rather than forcing it off.
        return CraftDefs.get(id)?.glint ?: fallback
    }
}
