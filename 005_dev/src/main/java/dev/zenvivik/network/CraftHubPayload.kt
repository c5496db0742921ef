/*
 * Carries a hub snapshot from server to client as one JSON string with the id "zenvivik:hub". The
 * codec passes the string through JsonBlob, and register adds the pair to the server-to-client
 * registry.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S→C hub snapshot (one JSON blob). */
data class CraftHubPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CraftHubPayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftHubPayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "hub"))
        val CODEC: class_9139<class_2540, CraftHubPayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftHubPayload(JsonBlob.read(buf)) },
        )
        fun register() {
            // This must run during setup, before the server sends the first hub snapshot.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
