package dev.zenvivik.client

import dev.zenvivik.item.CraftDefs
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799

/**
 * Lets an optional JEI plugin show every server-registered craft in its item list,
 * without this module depending on JEI.
 *
 * The server's craft set arrives after the client joins, so a fresh snapshot has
 * to be re-published whenever it changes. The plugin sets [onDefsChanged]; callers
 * invoke [publish] when the craft set changes.
 */
@Environment(EnvType.CLIENT)
object CraftJeiHook {
    /** JEI plugin callback; null until JEI has initialized. */
    @Volatile
    var onDefsChanged: ((List<class_1799>) -> Unit)? = null

    /** Push the current visible craft previews to JEI, if its plugin is loaded. */
    fun publish() {
        // The volatile field is read once, so a concurrent reset to null cannot land between the
        // check and the call.
        val hook = onDefsChanged ?: return
        val stacks = CraftDefs.visible()
            .mapNotNull { runCatching { ItemLabels.previewOf(it).method_7972() }.getOrNull()?.takeIf { s -> !s.method_7960() } }
        // Errors thrown by the plugin callback are swallowed, so publish never throws into its
        // caller.
        runCatching { hook(stacks) }
    }
}
