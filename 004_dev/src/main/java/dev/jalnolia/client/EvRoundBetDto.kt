/*
 * Holds a round's betting limits, rake, pool and own-bet fields, loaded only on the client.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvRoundBetDto(
    val enabled: Boolean,
    val currency: String,
    val min: Long,
    val max: Long,
    val rake: Double,
    val pool: Long,
    val racer: Boolean,
    val myOn: String,
    val myAmount: Long,
)
