package dev.dalvadex.config

/** Monthly calendar, back-fill of missed days and milestones. */
data class MonthlyConfig(
    var enabled: Boolean = false,
    var backfillEnabled: Boolean = false,
    var backfillPrice: Long = 0,
    var backfillMaxPerMonth: Int = 0,
    var days: MutableList<MonthlyDay> = mutableListOf(),
    var milestones: MutableList<MonthlyMilestone> = mutableListOf()
)
