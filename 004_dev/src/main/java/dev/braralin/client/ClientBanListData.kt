package dev.braralin.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side cache of server ban list restrictions.
 */
@Environment(EnvType.CLIENT)
data class ClientBanListData(
    val bannedSpecies: List<String> = emptyList(),
    val bannedForms: List<String> = emptyList(),
    val bannedItems: List<String> = emptyList(),
    val typeLimits: Map<String, Int> = emptyMap(),
    val groupLimits: Map<String, Int>? = null,
) {
    /** Group limits, or an empty map when none are set. */
    val groups: Map<String, Int>
        get() = groupLimits ?: emptyMap()

    /**
     * GROUP_MEMBERS is a linkedMapOf, so iterating it yields the legend group before the beast
     * group. Its keys match those in GROUP_LABELS, and each group's limit is looked up under the
     * same key in groups.
     */
    companion object {
        /** Group membership: the type keys that belong to each group. */
        val GROUP_MEMBERS: Map<String, List<String>> = linkedMapOf(
            "legend_group" to listOf("legendary", "sub_legendary", "mythical"),
            "beast_group" to listOf("paradox", "ultra_beast"),
        )

        /** Human-readable group labels. */
        val GROUP_LABELS: Map<String, String> = mapOf(
            "legend_group" to "Legend+Sub+Mythical",
            "beast_group" to "Paradox+Ultra Beast",
        )
    }
}
