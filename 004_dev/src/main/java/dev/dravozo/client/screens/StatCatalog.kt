package dev.dravozo.client.screens

import dev.dravozo.config.StatBlock

/** How a stat is edited: a value, or a value plus the nature it applies to. */
enum class StatKind { VALUE, NATURE }

/** One stat a [StatBlock] can carry; it is active on a block while the block holds a value for [key]. */
class StatDef(val key: String, val name: String, val desc: String, val kind: StatKind = StatKind.VALUE) {
    /**
     * A missing key reads as an empty string, never null.
     */
    fun get(b: StatBlock): String = b.stats[key] ?: ""
    fun set(b: StatBlock, text: String) { b.stats[key] = text }

    /** The nature a nature stat applies to; null for other stats. */
    val get2: ((StatBlock) -> String?)? = if (kind == StatKind.NATURE) { b -> b.nature } else null

    fun remove(b: StatBlock) {
        b.stats.remove(key)
        // Removing the nature stat also clears the chosen nature, so a later activation starts
        // with none.
        if (kind == StatKind.NATURE) b.nature = ""
    }

    /**
     * An existing value is kept. A newly activated stat starts at "0".
     */
    fun activate(b: StatBlock) { b.stats.putIfAbsent(key, "0") }
}

/** Every stat the editor offers. */
object StatCatalog {
    val ALL: List<StatDef> = listOf(
        StatDef("hp", "HP", "added to the Pokémon's HP"),
        StatDef("attack", "Attack", "added to the Pokémon's Attack"),
        StatDef("defence", "Defence", "added to the Pokémon's Defence"),
        StatDef("special_attack", "Sp. Attack", "added to the Pokémon's Special Attack"),
        StatDef("special_defence", "Sp. Defence", "added to the Pokémon's Special Defence"),
        StatDef("speed", "Speed", "added to the Pokémon's Speed"),
        StatDef("nature_boost", "Nature Boost", "% added while the Pokémon has the chosen nature", StatKind.NATURE),
    )

    /**
     * active and inactive split ALL and keep its order. A key in stats that is not in ALL appears
     * in neither.
     */
    fun active(b: StatBlock): List<StatDef> = ALL.filter { it.key in b.stats }
    fun inactive(b: StatBlock): List<StatDef> = ALL.filter { it.key !in b.stats }
}
