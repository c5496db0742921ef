package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Server `index` row. Property names match the short JSON keys. */
@Environment(EnvType.CLIENT)
class WkMonView(
    val k: String = "",
    /** Dex number; 0 or less means unknown. */
    val n: Int = 0,
    val d: String = "",
    val t: List<String>? = null,
    val r: List<String>? = null,
    val f: Int = 0,
    val lg: Boolean = false
) {
    val types: List<String> get() = t ?: emptyList()
    val regions: List<String> get() = r ?: emptyList()

    /**
     * The dex number is padded to four digits: 25 gives "0025". Numbers above 9999 print in full,
     * and 0 or less shows "----".
     */
    val dexText: String get() = if (n <= 0) "----" else "%04d".format(n)
}
