/*
 * Immutable holder of a player's identity, online and active flags, day counts, display strings
 * and tier, every field defaulting to empty, false or zero.
 */
package dev.sybelor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class PmPlayerView(
    val uuid: String = "",
    val name: String = "",
    val online: Boolean = false,
    val active: Boolean = false,
    val days: Int = 0,
    val leftText: String = "",
    val untilText: String = "",
    val totalDays: Int = 0,
    val tier: String = "",
    val tierId: String = "",
)
