package dev.garbevan.client

import dev.melrito.mail.ItemNbt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_310

/** Item stacks from the SNBT the server and the pool editor keep. */
@Environment(EnvType.CLIENT)
object ClientItems {
    private val cache = HashMap<String, class_1799>()

    /** The stack [snbt] describes; empty when it is blank, does not parse, or no world is loaded. */
    fun decode(snbt: String): class_1799 {
        if (snbt.isBlank()) return class_1799.field_8037
        // Cached by exact SNBT text. A request made while no world is loaded is not cached, so it
        // decodes once a world exists.
        cache[snbt]?.let { return it }
        val registries = class_310.method_1551().field_1687?.method_30349() ?: return class_1799.field_8037
        return ItemNbt.deserialize(snbt, registries).also { cache[snbt] = it }
    }
}
