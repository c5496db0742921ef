/*
 * Holds the settings for a client view of dimensions; the nullable world lists are read through
 * getters that turn null into an empty list.
 */
package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PmDimView(
    val worlds: List<String>? = null,
    val available: List<String>? = null,
    val entryWorld: String = "",
    val entryText: String = "",
    val blockedText: String = "",
    val warnSecondsText: String = "",
    val exitCommand: String = "",
    val outOfTimeMessage: String = "",
    val warnMessage: String = "",
    val blockedMessage: String = "",
    val gateAlive: Boolean = false,
    val inside: Int = 0,
) {
    val worldList: List<String> get() = worlds ?: emptyList()
    val availableList: List<String> get() = available ?: emptyList()
    /**
     * Enabled only when worlds is non-null and non-empty; available has no effect on it.
     */
    val enabled: Boolean get() = worldList.isNotEmpty()
}
