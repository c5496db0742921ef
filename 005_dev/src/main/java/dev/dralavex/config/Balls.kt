package dev.dralavex.config

/** Which Cobblemon balls a CRAFT_BALL quest may ask for. */
object Balls {
    /** Balls that cannot be crafted, so no quest can ask for them. */
    private val NOT_CRAFTABLE = setOf("master_ball", "cherish_ball", "park_ball")

    fun isQuestable(id: String): Boolean {
        // Drops any namespace: "cobblemon:poke_ball" and "poke_ball" both give poke_ball, and a
        // string with no ':' is kept whole.
        val path = id.substringAfter(':')
        return path.endsWith("_ball") && path !in NOT_CRAFTABLE
    }
}
