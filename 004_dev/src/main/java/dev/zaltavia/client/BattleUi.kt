/*
 * Two compile-time limits, 10 and 600 seconds, for the battle UI.
 */
package dev.zaltavia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** ขอบเขตเวลาของ battle UI (วินาที) */
@Environment(EnvType.CLIENT)
object BattleUi {
    const val MIN_SECONDS = 10
    const val MAX_SECONDS = 600
}
