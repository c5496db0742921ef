package dev.lanvenix.config

/**
 * A purchase/sell limit of a configured item; type NONE (the default) means no limit.
 */
data class PurchaseLimit(
    val type: String = "NONE",
    val maxPerPeriod: Int = 0,
    val resetHour: Int = 0,
    val resetMinute: Int = 0,
    /** 1 = Monday .. 7 = Sunday. */
    val resetDayOfWeek: Int = 1
)
