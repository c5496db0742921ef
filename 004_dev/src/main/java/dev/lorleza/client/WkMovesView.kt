/*
 * Client-only bundle of eight nullable move lists, which groups() folds into at most four labeled
 * sections, treating null lists as empty.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class WkMovesView(
    val level: List<WkMoveView>? = null,
    val tm: List<WkMoveView>? = null,
    val egg: List<WkMoveView>? = null,
    val tutor: List<WkMoveView>? = null,
    val evo: List<WkMoveView>? = null,
    val special: List<WkMoveView>? = null,
    val legacy: List<WkMoveView>? = null,
    val form: List<WkMoveView>? = null,
) {
    /**
     * Sections come in fixed order level, egg, learn, evo; level and egg keep their order and
     * duplicates, while learn merges tm, tutor, legacy, special and evo merges evo, form, keeping
     * the first entry per m, so a tm entry beats a tutor entry with equal m. Empty sections are
     * dropped.
     */
    fun groups(): List<Pair<String, List<WkMoveView>>> =
        listOf(
            "level" to (level ?: emptyList()),
            "egg" to (egg ?: emptyList()),
            "learn" to listOfNotNull(tm, tutor, legacy, special).flatten().groupMerge(),
            "evo" to listOfNotNull(evo, form).flatten().groupMerge(),
        ).filter { it.second.isNotEmpty() }

    // Drops entries with a repeated move key and sorts by that key.
    private fun List<WkMoveView>.groupMerge(): List<WkMoveView> =
        distinctBy { it.m }.sortedBy { it.m }
}
