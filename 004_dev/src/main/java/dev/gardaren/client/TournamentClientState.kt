package dev.gardaren.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import org.slf4j.LoggerFactory

/**
 * The tournament data the server last sent, one JSON object per kind, read by the screens every
 * frame. [editing] is the admin's local working copy of one tournament.
 */
@Environment(EnvType.CLIENT)
object TournamentClientState {
    private val logger = LoggerFactory.getLogger("GardaRen")
    val gson = Gson()

    /** One row of the tournament browser; every field has a default so a missing key stays usable. */
    data class ListEntry(
        val id: String = "",
        val name: String = "",
        val state: String = "",
        val phase: String = "",
        val registered: Boolean = false,
        val checkedIn: Boolean = false,
        val eliminated: Boolean = false,
        val count: Int = 0,
        val maxPlayers: Int = 0,
        val registerStart: String = "",
        val registerEnd: String = "",
        val startTime: String = "",
        val battleType: String = "",
        val teamMode: String = "",
        val levelMode: Int = 0,
    )

    /** Browser list from the "menu" data ({"isAdmin", "list": [ListEntry...]}). */
    var menu: List<ListEntry> = emptyList(); private set
    /**
     * Set only by "menu" data. It is false until that data arrives, or when the data lacks
     * isAdmin.
     */
    private var admin = false

    /**
     * Publicly writable because the screens own this copy; apply never touches it.
     */
    var editing: JsonObject? = null
    var adminJson: JsonObject? = null; private set
    var historyJson: JsonObject? = null; private set
    var rulesJson: JsonObject? = null; private set
    var bracketJson: JsonObject? = null; private set
    var prepJson: JsonObject? = null; private set
    var startSelectJson: JsonObject? = null; private set
    var participantsJson: JsonObject? = null; private set
    var cardJson: JsonObject? = null; private set

    fun isAdmin() = admin

    /**
     * Stores [json] as the data of [kind] ("menu", "admin" or "arena", "history", "rules",
     * "bracket", "prep", "startSelect", "participants", "card"). Text that is not a JSON object
     * clears that kind; an unknown kind changes nothing.
     */
    fun apply(kind: String, json: String) {
        val o = try {
            // Valid JSON that is not an object gives null without a warning; only parse failures
            // are logged.
            JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            logger.warn("'$kind' is not JSON: ${e.message}")
            null
        }
        // "admin" and "arena" share adminJson, so either one replaces the other's data.
        when (kind) {
            "menu" -> {
                admin = o?.get("isAdmin")?.asBoolean ?: false
                menu = try {
                    // A missing "list" gives null and so an empty menu. An unreadable list is
                    // logged and also empties the menu.
                    gson.fromJson(o?.get("list"), Array<ListEntry>::class.java)?.toList() ?: emptyList()
                } catch (e: Exception) {
                    logger.warn("menu list unreadable: ${e.message}")
                    emptyList()
                }
            }
            "admin", "arena" -> adminJson = o
            "history" -> historyJson = o
            "rules" -> rulesJson = o
            "bracket" -> bracketJson = o
            "prep" -> prepJson = o
            "startSelect" -> startSelectJson = o
            "participants" -> participantsJson = o
            "card" -> cardJson = o
        }
    }
}
