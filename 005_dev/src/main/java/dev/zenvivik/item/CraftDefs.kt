package dev.zenvivik.item

import dev.zenvivik.config.ItemDef

/**
 * Item definitions, keyed by custom id.
 */
object CraftDefs {

    /** Swapped wholesale; readers always see a stable snapshot. */
    @Volatile
    var byId: Map<String, ItemDef> = emptyMap()
        /**
         * Only replaceAll and clear swap the map, each as a single assignment.
         */
        private set

    /**
     * Blank or null ids never match, since replaceAll drops blank ids.
     */
    fun get(id: String?): ItemDef? =
        if (id.isNullOrBlank()) null else byId[id]

    fun replaceAll(defs: Collection<ItemDef>) {
        // On duplicate ids the last definition in the collection wins.
        byId = defs.filter { it.id.isNotBlank() }.associateBy { it.id }
    }

    /** Defs that are not hidden, ordered by id. */
    fun visible(): List<ItemDef> =
        byId.values.filter { !it.hidden }.sortedBy { it.id }

    fun clear() {
        byId = emptyMap()
    }
}
