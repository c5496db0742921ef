package dev.jalnolia.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Состояние текущего гонщика для HUD.
 */
@Environment(EnvType.CLIENT)
class EvRunState(
    val active: Boolean,
    val eventId: String,
    val name: String,
    val index: Int,
    val total: Int,
    /** Проехал последнее кольцо. */
    val finished: Boolean,
    /** Уже полных кругов. */
    val lap: Int,
    /** Полных кругов к финишу. */
    val laps: Int,
    val remainMs: Long,
    /** >0 — ждёт старта: сколько осталось. */
    val startsInMs: Long,
    val ringId: String,
    /** Следующее кольцо в мире. */
    val x: Double, val y: Double, val z: Double,
    /** >0 — находится на замкнутой трассе (полная длина в блоках). */
    val trackLen: Double = 0.0,
    /** Оставшаяся дистанция до финиша. */
    val trackLeft: Double = 0.0,
    /** Доля [0..1] текущего круга. */
    val prog: Double = 0.0,
    val receivedAt: Long = System.currentTimeMillis(),
) {
    /**
     * A zero or negative track length means the racer is not on a closed track.
     */
    val onTrack: Boolean get() = trackLen > 0.0
    /** Актуальность относительно локальных часов (устаревшее не рисуется). */
    fun live(now: Long): Boolean = active && now - receivedAt < 10_000
    /**
     * Time left counts down locally from the moment of receipt and never goes below zero. Example:
     * remainMs 5000 received 2000 ms ago gives 3000.
     */
    fun remainNow(now: Long): Long = (remainMs - (now - receivedAt)).coerceAtLeast(0)

    companion object {
        // The idle state is never live because active is false. Laps is 1 so anything dividing by
        // it gets no zero.
        val IDLE = EvRunState(
            active = false, eventId = "", name = "", index = 0, total = 0, finished = false,
            lap = 0, laps = 1, remainMs = 0, startsInMs = 0, ringId = "", x = 0.0, y = 0.0, z = 0.0
        )
    }
}
