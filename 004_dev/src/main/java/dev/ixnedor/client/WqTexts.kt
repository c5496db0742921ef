package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Texts the server may override through the view's `texts` map; a missing or blank one keeps the default. */
@Environment(EnvType.CLIENT)
object WqTexts {
    /**
     * Looked up on every call, so texts from a new view apply at once.
     */
    fun t(key: String, default: String): String =
        ClientWqState.view.texts[key]?.takeIf { it.isNotBlank() } ?: default
}
