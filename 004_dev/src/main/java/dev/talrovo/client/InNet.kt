/*
 * Sends a named client action to the server as one payload, with its JSON body turned into a
 * string.
 */
package dev.talrovo.client

import com.google.gson.JsonObject
import dev.talrovo.network.InActionPayload
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking

@Environment(EnvType.CLIENT)
object InNet {
    fun send(action: String, body: JsonObject = JsonObject()) {
        // Any error while sending is swallowed, so a call never throws.
        try { ClientPlayNetworking.send(InActionPayload.of(action, body.toString())) } catch (_: Throwable) {}
    }
    fun send(action: String, build: JsonObject.() -> Unit) {
        val b = JsonObject(); b.build(); send(action, b)
    }
}
