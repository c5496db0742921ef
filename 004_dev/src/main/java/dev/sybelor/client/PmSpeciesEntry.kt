/*
 * Immutable entry holding three strings and a list of nested entries.
 */
package dev.sybelor.client

import java.util.Locale
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PmSpeciesEntry(
    val k: String = "",
    val d: String = "",
    val i: String = "",
    val pre: List<PmSpeciesEntry> = emptyList()
) {
    val dl: String = d.lowercase(Locale.ROOT)
    /**
     * Recomputed on each read, falling back to k when i is blank.
     */
    val icon: String get() = i.ifBlank { k }
}
