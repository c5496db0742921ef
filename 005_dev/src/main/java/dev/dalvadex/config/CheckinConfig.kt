/*
 * Groups the hourly, daily, monthly and playtime-gate settings, each starting from its own default
 * instance.
 */
package dev.dalvadex.config

data class CheckinConfig(
    var hourly: HourlyConfig = HourlyConfig(),
    var daily: DailyConfig = DailyConfig(),
    var monthly: MonthlyConfig = MonthlyConfig(),
    var playtimeGate: PlaytimeGateConfig = PlaytimeGateConfig()
)
