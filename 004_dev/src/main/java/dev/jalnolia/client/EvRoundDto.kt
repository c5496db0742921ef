package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Расписание заезда: что и когда. */
@Environment(EnvType.CLIENT)
class EvRoundDto(
    val id: String, val name: String, val style: String, val phase: String,
    val signupAt: Long, val checkinAt: Long, val startAt: Long, val readyDeadline: Long,
    val now: Long, val receivedAt: Long,
    val signups: Int, val checkedIn: Int, val slots: Int, val rings: Int, val hasStand: Boolean,
    val mine: Boolean, val myCheckin: Boolean, val myStarter: Boolean, val myReserve: Boolean,
    val myReady: Boolean,
    val mySlot: Int, val refuseReady: String, val bet: EvRoundBetDto,
    val people: List<EvPersonDto>,
    val prizes: List<EvRoundPrizeDto>,
    val quick: Boolean = false,
) {
    /** Сколько до момента в терминах часов сервера (с коррекцией по приёму). */
    fun until(target: Long): Long = (target - (now + (System.currentTimeMillis() - receivedAt))).coerceAtLeast(0)
}
