/*
 * Holds the full client-side view of one event. It also picks the prize list for a named reward
 * key from the optional hunt or team JSON blob, falling back to the plain rewards list.
 */
package dev.jalnolia.client

import com.google.gson.JsonObject

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
class EvEventDetail(
    val id: String, val name: String, val style: String, val off: Boolean,
    val hideCp: Boolean, val hideFinish: Boolean,
    val dim: String, val timeLimitSec: Int, val countdownSec: Int,
    val maxRacers: Int, val laps: Int,
    val arena: EvArenaDto, val running: Boolean, val refuse: String, val refuseTest: String,
    val spectator: EvGridDto?, val grid: List<EvGridDto>, val rings: List<EvRingEdit>,
    val schedule: EvScheduleDto?, val bet: EvBetDto?, val rewards: List<EvPrizeDto>,
    val hunt: JsonObject? = null,
    val team: JsonObject? = null
) {
    /** Phần thưởng một mục theo blob hunt/team.rewards.<k>. Khoá rỗng → rewards mặc định; không có blob → []. */
    fun prizes(list: String): List<EvPrizeDto> {
        if (list.isBlank()) return rewards
        // When hunt is present it is the only source used, so team is never read even if hunt
        // lacks the key.
        val src = hunt ?: team ?: return emptyList()
        // A missing "rewards" object or missing array under that key both yield an empty list.
        val arr = src.getAsJsonObject("rewards")?.getAsJsonArray(list) ?: return emptyList()
        return arr.map { EvClientState.prize(it.asJsonObject) }
    }
}
