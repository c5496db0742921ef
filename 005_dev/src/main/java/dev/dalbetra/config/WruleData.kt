package dev.dalbetra.config

/**
 * The world rules the server offers: the groups they are set in (dimensions, or all of them at
 * once), the rules, and each group's current values.
 */
data class WruleData(
    val groups: List<Group> = emptyList(),
    val rules: List<Rule> = emptyList(),
    /** Group key -> rule key -> value; a rule missing from a group's map has mixed values there. */
    val values: Map<String, Map<String, Boolean>> = emptyMap(),
) {
    /**
     * Every field has a default, so Kotlin also generates a no-argument constructor for each of
     * these classes.
     */
    data class Group(val key: String = "", val display: String = "", val desc: String = "")

    data class Rule(
        val key: String = "",
        val name: String = "",
        val desc: String = "",
        val vanilla: Boolean = true,
        val special: Boolean = false,
    )
}
