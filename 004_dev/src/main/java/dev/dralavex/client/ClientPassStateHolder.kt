package dev.dralavex.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import dev.dralavex.network.ClientHistorySeason
import dev.dralavex.network.ClientLevelView
import dev.dralavex.network.ClientPlayerRow
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Season status; daysLeft below 0 means the season has ended and only leftovers remain. */
data class ClientSeason(val number: Int = 0, val name: String = "", val state: String = "", val daysLeft: Long = 0)

/**
 * One quest as the client shows it; JSON keys are these field names.
 */
data class ClientQuestView(
    val id: String = "",
    val category: String = "",
    val name: String = "",
    val xp: Int = 0,
    val progress: Int = 0,
    val amount: Int = 0,
    val claimed: Boolean = false,
    val premiumLocked: Boolean = false,
)

/** The player's pass as the server sent it (JSON keys are these field names). */
data class ClientPassState(
    val season: ClientSeason = ClientSeason(),
    val level: Int = 0,
    val maxLevel: Int = 0,
    val premium: Boolean = false,
    val intoLevel: Int = 0,
    val neededLevel: Int = 0,
    val isOp: Boolean = false,
    val levels: List<ClientLevelView> = emptyList(),
    val quests: List<ClientQuestView> = emptyList(),
    val dailyRandom: List<String> = emptyList(),
    val weeklyRandom: List<String> = emptyList(),
    val dailyRandomCount: Int = 0,
    val weeklyRandomCount: Int = 0,
)

/** Client copy of the pass state and of the admin lists, filled from the server's payloads. */
@Environment(EnvType.CLIENT)
object ClientPassStateHolder {
    private val gson = Gson()

    var state = ClientPassState()
        private set
    var adminPlayers: List<ClientPlayerRow> = emptyList()
        private set
    var adminHistory: List<ClientHistorySeason> = emptyList()
        private set

    /** Replaces the whole state. */
    fun parse(json: String) {
        // Empty text makes Gson return null, which becomes a fresh default state.
        state = gson.fromJson(json, ClientPassState::class.java) ?: ClientPassState()
    }

    /** Progress update: the keys present replace those of the current state, the rest stays. */
    fun applyProgress(json: String) {
        // The merge is top-level only. A key such as "season" or "quests" replaces that whole
        // value, so {"level":5} changes only level.
        val tree = gson.toJsonTree(state).asJsonObject
        // Text that is not a JSON object throws here, before state is touched, so the old state
        // stays.
        val update: JsonObject = JsonParser.parseString(json).asJsonObject
        for ((k, v) in update.entrySet()) tree.add(k, v)
        // The merged tree is never null, so unlike parse no fallback is needed.
        state = gson.fromJson(tree, ClientPassState::class.java)
    }

    fun parsePlayers(json: String) {
        // The TypeToken keeps the element type; a bare List class would give maps. Null becomes an
        // empty list.
        adminPlayers = gson.fromJson(json, object : TypeToken<List<ClientPlayerRow>>() {}.type) ?: emptyList()
    }

    fun parseHistory(json: String) {
        adminHistory = gson.fromJson(json, object : TypeToken<List<ClientHistorySeason>>() {}.type) ?: emptyList()
    }
}
