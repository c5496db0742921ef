/*
 * Plain value row for one event type: its id, family, name, description and three counts.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvTypeRow(
    val id: String,
    val family: String,
    val name: String,
    val desc: String,
    val count: Int,
    val running: Int,
    val ready: Int,
)
