/*
 * Holds fixed type data and derives display values from it. ORDER sets which ids defences covers;
 * defences looks each one up in CHART and folds the defender's types into one multiplier.
 * multiplierColor and multiplierText then turn that multiplier into a cell colour and a label.
 * Names come from WkLang and are kept in labels until clearCache runs.
 */
package dev.lorleza.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * The eighteen Pokémon types: their order, names (from the language tables), colours and the
 * damage each attacking type does to a typing.
 */
@Environment(EnvType.CLIENT)
object WkTypes {
    /**
     * Every id here must have a CHART entry, since defences uses getValue, which throws on a
     * missing key.
     */
    val ORDER: List<String> = listOf(
        "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
        "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy",
    )

    /**
     * The values are written as Long literals because 0xFF... exceeds Int range; toInt keeps the
     * low 32 bits, which gives ARGB ints with full alpha.
     */
    private val COLORS: Map<String, Int> = mapOf(
        "normal" to 0xFFA8A77A, "fire" to 0xFFEE8130, "water" to 0xFF6390F0, "electric" to 0xFFF7D02C,
        "grass" to 0xFF7AC74C, "ice" to 0xFF96D9D6, "fighting" to 0xFFC22E28, "poison" to 0xFFA33EA1,
        "ground" to 0xFFE2BF65, "flying" to 0xFFA98FF3, "psychic" to 0xFFF95587, "bug" to 0xFFA6B91A,
        "rock" to 0xFFB6A136, "ghost" to 0xFF735797, "dragon" to 0xFF6F35FC, "dark" to 0xFF705746,
        "steel" to 0xFFB7B7CE, "fairy" to 0xFFD685AD,
    ).mapValues { it.value.toInt() }

    /** Attacking type -> (defending types hit for double, for half, not at all). */
    private val CHART: Map<String, Triple<Set<String>, Set<String>, Set<String>>> = mapOf(
        "normal" to Triple(setOf(), setOf("rock", "steel"), setOf("ghost")),
        "fire" to Triple(setOf("grass", "ice", "bug", "steel"), setOf("fire", "water", "rock", "dragon"), setOf()),
        "water" to Triple(setOf("fire", "ground", "rock"), setOf("water", "grass", "dragon"), setOf()),
        "electric" to Triple(setOf("water", "flying"), setOf("electric", "grass", "dragon"), setOf("ground")),
        "grass" to Triple(setOf("water", "ground", "rock"), setOf("fire", "grass", "poison", "flying", "bug", "dragon", "steel"), setOf()),
        "ice" to Triple(setOf("grass", "ground", "flying", "dragon"), setOf("fire", "water", "ice", "steel"), setOf()),
        "fighting" to Triple(setOf("normal", "ice", "rock", "dark", "steel"), setOf("poison", "flying", "psychic", "bug", "fairy"), setOf("ghost")),
        "poison" to Triple(setOf("grass", "fairy"), setOf("poison", "ground", "rock", "ghost"), setOf("steel")),
        "ground" to Triple(setOf("fire", "electric", "poison", "rock", "steel"), setOf("grass", "bug"), setOf("flying")),
        "flying" to Triple(setOf("grass", "fighting", "bug"), setOf("electric", "rock", "steel"), setOf()),
        "psychic" to Triple(setOf("fighting", "poison"), setOf("psychic", "steel"), setOf("dark")),
        "bug" to Triple(setOf("grass", "psychic", "dark"), setOf("fire", "fighting", "poison", "flying", "ghost", "steel", "fairy"), setOf()),
        "rock" to Triple(setOf("fire", "ice", "flying", "bug"), setOf("fighting", "ground", "steel"), setOf()),
        "ghost" to Triple(setOf("psychic", "ghost"), setOf("dark"), setOf("normal")),
        "dragon" to Triple(setOf("dragon"), setOf("steel"), setOf("fairy")),
        "dark" to Triple(setOf("psychic", "ghost"), setOf("fighting", "dark", "fairy"), setOf()),
        "steel" to Triple(setOf("ice", "rock", "fairy"), setOf("fire", "water", "electric", "steel"), setOf()),
        "fairy" to Triple(setOf("fighting", "dragon", "dark"), setOf("fire", "poison", "steel"), setOf()),
    )

    /** Names resolved in the current language; emptied when the language or the index changes. */
    private val labels = HashMap<String, String>()

    /**
     * Drops every cached name, so the next label call for each type asks WkLang again.
     */
    fun clearCache() = labels.clear()

    /** The type's name from the language tables, or its cleaned-up id. */
    fun label(type: String): String = labels.getOrPut(type) {
        // The cache key is the type as given while the lookup key is lower-cased, so "Fire" and
        // "fire" are cached separately; a blank translation falls back to WkText.pretty.
        WkLang.desc("cobblemon.type.${type.lowercase()}").ifBlank { WkText.pretty(type) }
    }

    /** Opaque colour of a type; an unknown type is slate. */
    fun color(type: String): Int = COLORS[type.lowercase().substringAfter(':')] ?: 0xFF3A4056.toInt()

    /** Damage multiplier of each attacking type against a Pokémon of [types]. */
    fun defences(types: List<String>): Map<String, Double> = ORDER.associateWith { attack ->
        val (double, half, none) = CHART.getValue(attack)
        // Each defending type multiplies in, starting from 1.0, so an empty list gives 1.0
        // everywhere and an unknown type counts as 1.0. Immunity is checked first, so a zero wins.
        // For example, fire against grass and steel gives 2.0 × 2.0 = 4.0, and electric against
        // water and ground gives 2.0 × 0.0 = 0.0.
        types.map { it.lowercase() }.fold(1.0) { mult, defend ->
            mult * when (defend) {
                in none -> 0.0
                in double -> 2.0
                in half -> 0.5
                else -> 1.0
            }
        }
    }

    /**
     * The branches are checked in order, so 0.0 takes its own colour before the resistance
     * branches can match it; neutral 1.0 falls through to the faint default.
     */
    fun multiplierColor(mult: Double): Int = when {
        mult == 0.0 -> 0xCC2A2A30.toInt()
        mult >= 4.0 -> 0xCCC0303E.toInt()
        mult >= 2.0 -> 0xCCC65B3A.toInt()
        // 0.25 (two resisting types) matches here, while 0.5 skips this branch and matches the
        // next one.
        mult <= 0.25 -> 0xCC1E7A3C.toInt()
        mult < 1.0 -> 0xCC1EA64C.toInt()
        else -> 0x40303036
    }

    /**
     * stripTrailingZeros drops the ".0" and toPlainString avoids exponent form, so 2.0 gives "×2",
     * 0.25 gives "×0.25" and 0.0 gives "×0".
     */
    fun multiplierText(mult: Double): String = "×" + mult.toBigDecimal().stripTrailingZeros().toPlainString()
}
