/*
 * Client-only form entry with a kind string and four nullable lists; each *List getter swaps null
 * for an empty list, so callers can iterate without null checks.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkMsdFormView(
    val kind: String = "",
    val items: List<String>? = null,
    val with: List<WkMsdPartner>? = null,
    val needs: List<String>? = null,
    val aspects: List<String>? = null,
) {
    val itemList: List<String> get() = items ?: emptyList()
    val partnerList: List<WkMsdPartner> get() = with ?: emptyList()
    val needList: List<String> get() = needs ?: emptyList()
    val aspectList: List<String> get() = aspects ?: emptyList()

    /**
     * Empty or null aspects yield an empty string.
     */
    fun formText(): String = aspectList.joinToString(", ") { WkText.pretty(it) }
}
