/*
 * Keeps the most recent server state parsed from JSON, along with a counter that readers can
 * compare to notice updates. A parse failure keeps the previous state. Outgoing actions go through
 * send, which logs network errors instead of throwing them.
 */
package dev.sybelor.client

import com.google.gson.Gson
import com.google.gson.JsonObject
import dev.sybelor.network.PmActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import org.slf4j.LoggerFactory

/**
 * The latest server-pushed state for this client. [stamp] increments on every
 * update.
 */
@Environment(EnvType.CLIENT)
object PmClientState {
    private val logger = LoggerFactory.getLogger("ValnorixPremium")
    private val gson = Gson()

    @Volatile var state: PmState? = null
        private set

    @Volatile var stamp: Long = 0
        private set

    fun onState(json: String) {
        state = try {
            gson.fromJson(json, PmState::class.java)
        } catch (e: Exception) {
            logger.error("state parse failed: ${e.message}")
            // If parsing fails, the last good state is kept.
            state
        }
        // The counter increments even when parsing failed, and clear() does not reset it.
        stamp++
    }

    fun clear() { state = null }

    /** Send an action to the server. */
    fun send(action: String, json: String = "{}") {
        try {
            // Any exception, such as sending with no connection, is logged and swallowed.
            ClientPlayNetworking.send(PmActionPayload(action, json))
        } catch (e: Exception) {
            logger.error("send('$action') failed: ${e.message}")
        }
    }

    /** Convenience overload: send a JsonObject payload. */
    fun send(action: String, body: JsonObject) = send(action, body.toString())
}
