/*
 * Holds an immutable, client-only schedule snapshot: the phase time strings, repeat rule, days
 * list, minute settings, problem text, next start time and counts.
 */
package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvScheduleDto(
    val enabled: Boolean,
    val tease: String, val signup: String, val checkin: String, val start: String,
    val repeat: String, val date: String, val days: List<Int>, val readyMinutes: Int, val warnMinutes: Int,
    val problem: String, val phase: String, val nextStart: Long, val signups: Int, val checkedIn: Int,
)
