/*
 * Client-only record of one prize place: money, currency, species, label and item flag.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvRoundPrizeDto(val place: Int, val money: Long, val currency: String, val species: String, val label: String, val hasItem: Boolean)
