package dev.solrovio.config

/** For a one-winner reward: the chance (percent) that the player at [rank] wins it. */
data class RankChance(var rank: Int = 0, var chance: Double = 0.0)
