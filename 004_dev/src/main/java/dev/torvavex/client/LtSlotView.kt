/*
 * Holds one filled slot's details for LtScreen's card: name, level, shiny, perfect IVs out of six,
 * icon and tier.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtSlotView(
    val uuid: String,
    val display: String,
    val level: Int,
    val shiny: Boolean,
    val perfectIvs: Int,
    val icon: String,
    val tier: String,
    val risky: Boolean,         // asks for confirmation before sacrificing
    val eligible: Boolean = true,
    val reason: String = "",
)
