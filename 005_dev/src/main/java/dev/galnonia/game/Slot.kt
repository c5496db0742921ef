package dev.galnonia.game

/** The six card slots on the table and their model bone names. */
enum class Slot(val bone: String) {
    PLAYER_1("player_card_1"),
    PLAYER_2("player_card_2"),
    PLAYER_3("player_card_3"),
    BANKER_1("banker_card_1"),
    BANKER_2("banker_card_2"),
    BANKER_3("banker_card_3");

    /**
     * Relies on declaration order: every constant from BANKER_1 onward belongs to the banker.
     */
    fun isBanker() = ordinal >= BANKER_1.ordinal
}
