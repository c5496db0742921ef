package dev.dalvadex.network

import net.minecraft.class_2960

private const val MAX_STR = 1 shl 20

/**
 * Payload ids share the dalvadex namespace, e.g. id("admin_action").
 */
fun id(path: String): class_2960 = class_2960.method_60655("dalvadex", path)

/** Registers every check-in payload type, once per run. */
object CheckinPackets {
    private var registered = false

    fun registerAll() {
        if (registered) return
        registered = true
        CheckinStatePayload.register(); AdminActionPayload.register()
        ClaimHourlyPayload.register(); ClaimDailyPayload.register(); ClaimMonthlyDayPayload.register()
        ClaimMilestonePayload.register(); ClosePayload.register()
    }
}
