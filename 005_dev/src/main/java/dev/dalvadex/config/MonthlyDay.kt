/*
 * Pairs a day number, default 1, with a Reward for that day.
 */
package dev.dalvadex.config

data class MonthlyDay(
    var day: Int = 1,
    var reward: Reward = Reward()
)
