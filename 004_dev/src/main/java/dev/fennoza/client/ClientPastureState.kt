/*
 * Holds the client's copy of the pasture data and admin settings as mutable properties of one
 * shared object. update merges a JSON object into them key by key through read, so a partial
 * message changes only the fields it names. feedback stamps a message with an absolute expiry time
 * that readers can compare with the wall clock. PastureClient calls both from a task queued with
 * the client's execute.
 */
package dev.fennoza.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import dev.fennoza.network.PastureEntryPacket
import dev.fennoza.network.PermLimitPacket
import dev.fennoza.network.PlayerCountPacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Client-side pasture state, filled from the server's JSON and read by the pasture screens. */
@Environment(EnvType.CLIENT)
object ClientPastureState {
    var isAdmin = false
    var limit = 0
    var current = 0
    var entries: List<PastureEntryPacket> = emptyList()
    var feedbackMessage = ""
    var feedbackSuccess = true
    /**
     * Absolute System.currentTimeMillis() deadline set by feedback. The initial 0 already lies in
     * the past.
     */
    var feedbackUntilMs = 0L

    // admin config
    var pastureBlockId = ""
    var defaultLimit = 0
    var permissionLimits: List<PermLimitPacket> = emptyList()
    var rankSpeeds: List<Pair<String, Double>> = emptyList()
    var messageLimitReached = ""
    var messagePlaced = ""
    var messageCannotBreak = ""
    var messageCannotUse = ""
    var messageBrokeOwn = ""
    var messageAdminBroke = ""
    var baseWalkSpeed = 1.0
    var blocksScannedPerTick = 0
    var searchHeight = 0
    var workerJobs: List<Pair<String, Boolean>> = emptyList()
    var dimCounts: List<Pair<String, Int>> = emptyList()
    var players: List<PlayerCountPacket> = emptyList()

    /**
     * One Gson instance serves every read call.
     */
    private val gson = Gson()

    /** The value of [key] in [o] as a [T]; [current] when the key is absent. */
    private inline fun <reified T> read(o: JsonObject, key: String, current: T): T =
        o.get(key)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) } ?: current

    /** Takes the fields that [o] holds; the others keep their values. */
    fun update(o: JsonObject) {
        // Each key passes its field's current value as the fallback, so an absent key or a JSON
        // null keeps the old value. A value Gson cannot convert throws out of update; keys before
        // it stay applied and later ones are untouched.
        isAdmin = read(o, "isAdmin", isAdmin); limit = read(o, "limit", limit); current = read(o, "current", current)
        entries = read(o, "entries", entries)
        pastureBlockId = read(o, "pastureBlockId", pastureBlockId); defaultLimit = read(o, "defaultLimit", defaultLimit)
        // Kotlin Pair has no custom adapter here, so Gson reads each element by reflection from an
        // object with "first" and "second" fields.
        permissionLimits = read(o, "permissionLimits", permissionLimits); rankSpeeds = read(o, "rankSpeeds", rankSpeeds)
        messageLimitReached = read(o, "messageLimitReached", messageLimitReached); messagePlaced = read(o, "messagePlaced", messagePlaced)
        messageCannotBreak = read(o, "messageCannotBreak", messageCannotBreak); messageCannotUse = read(o, "messageCannotUse", messageCannotUse)
        messageBrokeOwn = read(o, "messageBrokeOwn", messageBrokeOwn); messageAdminBroke = read(o, "messageAdminBroke", messageAdminBroke)
        baseWalkSpeed = read(o, "baseWalkSpeed", baseWalkSpeed); blocksScannedPerTick = read(o, "blocksScannedPerTick", blocksScannedPerTick)
        searchHeight = read(o, "searchHeight", searchHeight); workerJobs = read(o, "workerJobs", workerJobs)
        dimCounts = read(o, "dimCounts", dimCounts); players = read(o, "players", players)
    }

    /** Shows [message] on the pasture screens for 3.5 s. */
    fun feedback(message: String, success: Boolean) {
        // Example: a call at 1000 ms sets the deadline to 4500 ms.
        feedbackMessage = message; feedbackSuccess = success; feedbackUntilMs = System.currentTimeMillis() + 3500L
    }
}
