package dev.melrito.itemspack

/**
 * Represents a single pack editor action.
 */
data class EditAction(
    val action: String = "",
    val packId: String = "",
    val type: String = "ITEMS",
    val name: String = "",
    val index: Int = -1,
    val slot: Int = -1,
    val percent: Double = -1.0,
    val species: String = "",
    val level: Int = 1,
    val count: Int = 1,
    val minPerfectIv: Int = 0,
    val shiny: Boolean = false,
    val hiddenAbility: Boolean = false,
    val unbreed: Boolean = false,
    val alpha: Boolean = false,
    val alphaChance: Int = 0,
    val currencyId: String = "",
    val amount: Double = 0.0,
    val minAmount: Double = 0.0,
    val maxAmount: Double = 0.0
)
