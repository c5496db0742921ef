/*
 * Summarises one event for a list row, holding ring and grid counts instead of lists.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvEventRow(
    val id: String, val name: String, val style: String, val off: Boolean, val dim: String,
    val rings: Int, val grid: Int, val running: Boolean, val refuse: String
)
