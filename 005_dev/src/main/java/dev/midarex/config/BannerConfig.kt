package dev.midarex.config

/**
 * The banner config as the server sends it (JSON through Gson) and takes it back on save. Each
 * section of the admin menu edits one part.
 */
class BannerConfig {
    var general = General()
    /** Tier id -> its roll settings. */
    var tiers: MutableMap<String, TierSettings> = LinkedHashMap()
    var display = Display()
    var pity = Pity()
    var announce = Announce()
    var ticket = Ticket()

    /**
     * By default the banner is enabled, and a rerollMinutes of 60 re-rolls the featured roster
     * once an hour.
     */
    class General {
        var enabled = true
        /** Minutes between re-rolls of the featured roster. */
        var rerollMinutes = 60
    }

    /** Size multipliers of the featured Pokémon on the banner block and in its item icon. */
    class Display {
        /**
         * These are multipliers: 1.0 draws at normal size and 2.0 would draw at double size.
         */
        var blockScale = 1.0f
        var itemScale = 1.0f
    }

    /**
     * With the default threshold of 90, a player who misses 90 rolls in a row gets a guaranteed
     * roll on the 91st.
     */
    class Pity {
        var enabled = true
        /** Rolls without a hit before the next roll is guaranteed. */
        var threshold = 90
        /** Tier ids a guaranteed roll can grant. */
        val tiers: MutableSet<String> = LinkedHashSet()
        /** Tier ids whose roll resets the counter. */
        val resetTiers: MutableSet<String> = LinkedHashSet()
    }

    class Announce {
        /** Tier ids whose rolls are broadcast; others are told only to the roller. */
        val tiers: MutableSet<String> = LinkedHashSet()
        var rollMessage = ""
        var pityMessage = ""
        var rerollMessage = ""
    }

    class Ticket {
        /** SNBT of the item that counts as a ticket; blank while unset. */
        var itemNbt = ""
    }
}
