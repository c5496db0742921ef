/*
 * Client-only value holder for one history entry; LtHistoryScreen groups these by date and draws
 * the remaining fields.
 */
package dev.torvavex.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class LtHistoryRowDto(
    val date: String,
    val time: String,
    val player: String,
    val left: String,
    val right: String,
    val result: String,
    val tier: String,
    val shiny: Boolean,
)
