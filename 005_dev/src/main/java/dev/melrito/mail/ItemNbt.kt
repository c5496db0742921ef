package dev.melrito.mail

import net.minecraft.class_1799
import net.minecraft.class_2522
import net.minecraft.class_7225

/** Item stacks from SNBT text, as mails and packs store them. */
object ItemNbt {
    /** The stack [snbt] describes; empty for null, blank or unreadable text. */
    fun deserialize(snbt: String?, registries: class_7225.class_7874): class_1799 {
        if (snbt.isNullOrBlank()) return class_1799.field_8037
        return try {
            // A parse error and an empty Optional both end in the empty stack, so callers need no
            // null or exception check.
            class_1799.method_57360(registries, class_2522.method_10718(snbt)).orElse(class_1799.field_8037)
        } catch (e: Exception) {
            class_1799.field_8037
        }
    }

    /** The SNBT text of [stack]; blank when it cannot be written. */
    fun serialize(stack: class_1799, lookup: class_7225.class_7874): String =
        try { stack.method_57358(lookup).toString() } catch (e: Exception) { "" }
}
