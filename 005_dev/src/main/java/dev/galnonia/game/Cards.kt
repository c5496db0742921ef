package dev.galnonia.game

/**
 * Card conventions.
 * Codes are 0..51: suit = code / 13 (spades, hearts, diamonds, clubs), rank = code % 13 (0=A..12=K).
 * Texture key is `card_<suit>_<rank>` using the lowercase names below.
 */
object Cards {
    val SUITS = charArrayOf('s', 'h', 'd', 'c')
    val RANKS = arrayOf("a", "2", "3", "4", "5", "6", "7", "8", "9", "10", "j", "q", "k")
    const val DECK = 52

    fun suitOf(code: Int) = code / 13
    fun rankOf(code: Int) = code % 13
    /**
     * Rank index 9 and above (10, J, Q, K) count 0; ace counts 1. Example: 7 + K + 5 gives 12, and
     * total keeps 2.
     */
    fun value(code: Int) = rankOf(code).let { if (it >= 9) 0 else it + 1 }

    fun texture(code: Int): String {
        val suit = SUITS[suitOf(code)]
        val rank = RANKS[rankOf(code)]
        return "card_" + suit + "_" + rank
    }

    fun label(code: Int): String {
        // Index 9 is spelled out because RANKS already holds "10"; the face cards and ace are
        // upper-cased here.
        val pip = when (rankOf(code)) { 0 -> "A"; 9 -> "10"; 10 -> "J"; 11 -> "Q"; 12 -> "K"; else -> RANKS[rankOf(code)] }
        val sym = when (suitOf(code)) { 0 -> "♠"; 1 -> "♥"; 2 -> "♦"; else -> "♣" }
        return pip + sym
    }

    fun total(hand: List<Int>) = hand.sumOf { value(it) } % 10

    /**
     * Only the first two cards are compared, by rank alone: A♠ and A♥ are a pair.
     */
    fun isPair(hand: List<Int>) = hand.size >= 2 && rankOf(hand[0]) == rankOf(hand[1])
}
