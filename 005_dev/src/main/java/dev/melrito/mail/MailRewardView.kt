package dev.melrito.mail

/**
 * A reward as shown to a player: [kind] ITEM, PACK, POKEMON, CURRENCY or CLAIM; [iconSnbt] the icon
 * stack, [label] its name, [text] the currency line (amount and symbol).
 */
data class MailRewardView(
    val kind: String = "ITEM",
    val iconSnbt: String = "",
    val label: String = "",
    val count: Int = 1,
    val text: String = "",
    val currencyId: String = "",
)
