package dev.midarex.config

/**
 * The banner's rarity tiers: id as used in the config and on the wire, display name, and the roll
 * rate (%) a tier starts with when the config has no entry for it.
 */
enum class RarityTier(val id: String, val display: String, val defaultRate: Double) {
    /**
     * Default rates add up to exactly 100: 2 + 8 + 10 + 60 + 2 + 10 + 8.
     */
    LEGENDARY("legendary", "Legendary", 2.0),
    SUBLEGENDARY("sublegendary", "Sub-Legendary", 8.0),
    PARADOX("paradox", "Paradox", 10.0),
    RARE("rare", "Rare", 60.0),
    MYTHICAL("mythical", "Mythical", 2.0),
    ULTRARARE("ultrarare", "Ultra Rare", 10.0),
    ULTRABEAST("ultrabeast", "Ultra Beast", 8.0);

    companion object {
        /**
         * Exact, case-sensitive match on the config id; an unknown id gives null.
         */
        fun byId(id: String): RarityTier? = entries.firstOrNull { it.id == id }
    }
}
