package dev.galnonia.game

/** Spots a wager can be placed on; each maps to a per-seat bone. */
enum class BetSpot(val suffix: String, val thai: String) {
    PLAYER("p", "Player"),
    BANKER("b", "Banker"),
    TIE("t", "Tie"),
    PLAYER_PAIR("pp", "Player Pair"),
    BANKER_PAIR("bp", "Banker Pair");

    /**
     * Seat 2 with BANKER gives "p2_b"; the leading "p" is fixed and unrelated to PLAYER's suffix.
     */
    fun bone(seat: Int) = "p" + seat + "_" + suffix

    companion object {
        /**
         * Case-insensitive; an unknown suffix gives null.
         */
        fun bySuffix(s: String) = entries.firstOrNull { it.suffix.equals(s, true) }
    }
}
