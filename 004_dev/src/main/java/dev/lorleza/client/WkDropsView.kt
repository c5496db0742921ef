/*
 * Pairs an amount string with drop rows; entryList swaps a null entries list for an empty one.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
internal class WkDropsView(
    val amount: String = "",
    val entries: List<WkDropEntry>? = null
) {
    val entryList: List<WkDropEntry>
        get() = entries ?: emptyList()
}
