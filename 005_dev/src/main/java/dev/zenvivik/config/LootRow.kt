package dev.zenvivik.config

// One row of the loot table list.
class LootRow {
    /**
     * Count of loot rules tied to this table, zero when none.
     */
    var id: String = ""
    var category: String = ""
    var ruleCount: Int = 0
}
