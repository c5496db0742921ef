/*
 * Turns the tournament card JSON kept in TournamentClientState into a flat array of strings, and
 * sends a ready action for the current match. @JvmStatic lets Java callers reach both functions as
 * plain statics.
 */
package dev.gardaren.client

import com.google.gson.JsonObject
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object TournamentMenuBridge {
    /** null=カードなし/matchId が空。
     *  配列: [matchId, name, opponent, arena, secs, mode, youReady(0/1), oppReady(0/1), oppUuid, noShow] */
    @JvmStatic
    fun state(): Array<String>? {
        val o = TournamentClientState.cardJson ?: return null
        val mid = o.get("matchId")?.asString ?: return null
        if (mid.isBlank()) return null
        // A missing key is replaced by a default, so the array always has ten entries in the
        // documented order; numbers and flags are passed as strings.
        return arrayOf(
            mid, o.get("name")?.asString ?: "Tournament", o.get("opponent")?.asString ?: "?",
            (o.get("arena")?.asInt ?: -1).toString(), (o.get("secs")?.asLong ?: 0L).toString(),
            o.get("mode")?.asString ?: "NORMAL",
            if (o.get("youReady")?.asBoolean == true) "1" else "0",
            if (o.get("oppReady")?.asBoolean == true) "1" else "0",
            o.get("oppUuid")?.asString ?: "", (o.get("noShow")?.asLong ?: -1L).toString())
    }

    @JvmStatic
    fun act(action: String) {
        val o = TournamentClientState.cardJson ?: return
        val mid = o.get("matchId")?.asString ?: return
        // Only "ready" sends anything; every other action string is ignored.
        when (action) {
            "ready" -> GardaRenClient.send("cardReady", JsonObject().apply { addProperty("matchId", mid) }.toString())
        }
    }

}
