package dev.dravozo.config

/** The equipment configuration: the sets, and the stats of single items by item id. */
class EquipConfig {
    var sets: MutableList<EquipSet> = ArrayList()
    /**
     * LinkedHashMap keeps items in the order they were added.
     */
    var items: MutableMap<String, StatBlock> = LinkedHashMap()
}
