/*
 * Describes one loot rule as mutable fields: an item id, three source flags, a table id, an action
 * that defaults to ACTION_REMOVE, and a scope.
 */
package dev.zenvivik.config

class LootRule {
    var itemId: String = ""
    var fromChests: Boolean = false
    var fromMobs: Boolean = false
    var fromPokemon: Boolean = false
    var tableId: String = ""
    var action: String = ACTION_REMOVE
    var replaceSnbt: String = ""
    var note: String = ""
    var off = false
    var scope: String = ""

    /**
     * False only when all three source flags are off.
     */
    fun hasAnySource(): Boolean = fromChests || fromMobs || fromPokemon

    companion object {
        const val ACTION_REMOVE = "REMOVE"
        const val ACTION_REPLACE = "REPLACE"

        const val SCOPE_GLOBAL = "GLOBAL"
        const val SCOPE_TABLE = "TABLE"
        const val SCOPE_POKEMON = "POKEMON"

        // categories
        const val CATEGORY_CHESTS = "chests"
        const val CATEGORY_ENTITIES = "entities"
    }
}
