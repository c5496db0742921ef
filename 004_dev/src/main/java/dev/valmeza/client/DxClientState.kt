/*
 * Holds the last milestone state and species list that the server sent as JSON, and sends player
 * actions back as a client networking payload. The fields are volatile with private setters, so
 * only onState, onSpecies and clear replace them, each time as a whole object. Because of
 * volatile, a reader on another thread sees the newest object.
 */
package dev.valmeza.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import dev.valmeza.network.DxActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.LoggerFactory

@Environment(EnvType.CLIENT)
object DxClientState {
    private val logger = LoggerFactory.getLogger("ValnorixPokedex")
    private val gson = Gson()

    @Volatile var state: DxState? = null; private set
    @Volatile var species: List<DxSpeciesEntry> = emptyList(); private set
    /**
     * This goes up on every onState call, including failed parses, so readers can tell that a
     * state message arrived.
     */
    @Volatile var stamp: Long = 0L; private set

    fun onState(json: String) {
        state = try {
            gson.fromJson(json, DxState::class.java)
        } catch (e: Exception) {
            logger.error("state parse failed: ${e.message}")
            // A bad message keeps the previous state instead of clearing it.
            state
        }
        stamp++
    }

    fun onSpecies(json: String) {
        species = try {
            gson.fromJson(json, SpeciesPayload::class.java)?.species ?: emptyList()
        } catch (e: Exception) {
            logger.error("species parse failed: ${e.message}")
            // Unlike state, a bad species message empties the list.
            emptyList()
        }
    }

    /**
     * stamp is left unchanged.
     */
    fun clear() { state = null; species = emptyList() }

    fun send(action: String, json: String = "{}") {
        try {
            // Failures are logged and swallowed, so callers never get an exception from sending.
            ClientPlayNetworking.send(DxActionPayload(action, json))
        } catch (e: Exception) {
            logger.error("send('$action') failed: ${e.message}")
        }
    }

    fun send(action: String, body: JsonObject) = send(action, body.toString())

    private class SpeciesPayload(val species: List<DxSpeciesEntry>? = null)
}
