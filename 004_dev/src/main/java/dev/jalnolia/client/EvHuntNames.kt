/*
 * Holds the UUIDs of players to hide. onNames replaces the set wholesale from the JSON "hide"
 * array, and clear empties it.
 */
package dev.jalnolia.client

import com.google.gson.JsonParser
import java.util.UUID
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object EvHuntNames {
    @Volatile private var set: Set<UUID> = emptySet()

    fun active(): Boolean = set.isNotEmpty()

    fun hidden(uuid: UUID): Boolean = set.isNotEmpty() && uuid in set

    fun onNames(json: String) {
        val out = HashSet<UUID>()
        JsonParser.parseString(json).asJsonObject.getAsJsonArray("hide")?.forEach {
            try {
                // Entries that are not valid UUIDs are silently dropped.
                out.add(UUID.fromString(it.asString))
            } catch (e: Exception) {
            }
        }
        set = out
    }

    fun clear() {
        set = emptySet()
    }
}
