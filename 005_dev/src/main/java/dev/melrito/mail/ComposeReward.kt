package dev.melrito.mail

/**
 * A reward in a composed mail. [kind] ITEM ([slot] of the admin's inventory, [count]), POKEMON
 * ([species], [level], [minIv], flags, [count]), CURRENCY ([currencyId], [amount]), PACK ([packId],
 * [count]) or CLAIM ([count] chunks).
 */
data class ComposeReward(
    val kind: String,
    val slot: Int = -1,
    val count: Int = 1,
    val packId: String = "",
    val currencyId: String = "",
    val amount: Double = 0.0,
    val species: String = "",
    val shiny: Boolean = false,
    val level: Int = 1,
    val minIv: Int = 0,
    val ha: Boolean = false,
    val unbreed: Boolean = false,
    val alpha: Boolean = false,
)
