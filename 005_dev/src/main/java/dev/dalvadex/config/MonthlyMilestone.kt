/*
 * Pairs a required day count, default 7, with its Reward.
 */
package dev.dalvadex.config

data class MonthlyMilestone(
    var daysRequired: Int = 7,
    var reward: Reward = Reward()
)
