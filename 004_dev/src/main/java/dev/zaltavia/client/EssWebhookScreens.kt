@file:Environment(EnvType.CLIENT)
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** The rare-drop tiers as (id, label) pairs. */
internal val BANNER_TIERS: List<Pair<String, String>> = listOf(
    "legendary" to "Legendary",
    "sublegendary" to "Sub-Legendary",
    "mythical" to "Mythical",
    "paradox" to "Paradox",
    "ultrabeast" to "Ultra Beast",
    "ultrarare" to "Ultra Rare",
    "rare" to "Rare",
    "uncommon" to "Uncommon",
    "common" to "Common",
)

internal fun cfg(): MWebhook = EssModel.config.webhook

/** A webhook URL collapsed for display — keeps a short tail up to the last '/', hides the rest. */
internal fun maskUrl(url: String): String {
    // A blank URL shows a notice instead of a masked value.
    if (url.isBlank()) return "ยังไม่ได้ตั้ง URL"
    val cut = url.lastIndexOf('/')
    // With no '/' or only a leading one there is no tail to keep, so everything is hidden.
    if (cut <= 0) return "••••"
    // Keeps at most 22 characters ending at the last '/', so the final path segment is never
    // shown.
    val host = url.take(cut + 1).takeLast(22)
    return "…$host••••"
}

/** 1.5 -> "1.5%", 2.0 -> "2%". */
internal fun fmtPct(v: Double): String = "%.1f".format(v).removeSuffix(".0") + "%"
