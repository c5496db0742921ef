package dev.dalvadex.network

/** Monthly calendar; firstWeekday is 1 for Monday. */
data class ClientMonthly(
    val enabled: Boolean = false,
    val daysInMonth: Int = 30,
    val todayDay: Int = 1,
    val firstWeekday: Int = 1,
    val days: List<ClientMonthlyDay> = emptyList(),
    val checkedCount: Int = 0,
    val backfillUsed: Int = 0,
    val backfillMax: Int = 0,
    val backfillPrice: Long = 0,
    val currencySymbol: String = "",
    val milestones: List<ClientMilestone> = emptyList()
)

/** One calendar day: checked, missed but back-fillable, or claimable today. */
data class ClientMonthlyDay(
    val day: Int = 1,
    val checked: Boolean = false,
    val backfillable: Boolean = false,
    val claimableToday: Boolean = false,
    val reward: ClientRewardView = ClientRewardView()
)

/** Reward for reaching daysRequired check-ins this month. */
data class ClientMilestone(
    val daysRequired: Int = 0,
    val reached: Boolean = false,
    val claimed: Boolean = false,
    val reward: ClientRewardView = ClientRewardView()
)
