package dev.dravozo.config

/** The stat bonuses of a set or an item: stat key -> value as entered, and the nature a nature stat applies to. */
class StatBlock {
    /**
     * Values stay strings as entered; the LinkedHashMap keeps stat order.
     */
    var stats: MutableMap<String, String> = LinkedHashMap()
    var nature: String = ""
}
