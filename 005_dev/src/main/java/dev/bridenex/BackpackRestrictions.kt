package dev.bridenex

import net.minecraft.class_1799
import net.minecraft.class_7923

/** Items that may not go into a bag, by item id (the server fills it from its settings). */
object BackpackRestrictions {
    /**
     * Volatile, so a newly assigned set is seen by other threads at once.
     */
    @Volatile var restrictedItems: Set<String> = emptySet()

    /**
     * Matches full item id strings such as minecraft:dirt; an empty set allows everything.
     */
    fun allowed(stack: class_1799): Boolean =
        class_7923.field_41178.method_10221(stack.method_7909()).toString() !in restrictedItems
}
