/*
 * Ships the server's def mirror to the client as one JSON string under "zenvivik:def_sync". It has
 * the same shape as the other JSON payloads: one string field, a JsonBlob codec and a register
 * call.
 */
package dev.zenvivik.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S→C the client's def mirror as one JSON blob. */
data class CraftDefSyncPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<CraftDefSyncPayload> = ID
    companion object {
        val ID: class_8710.class_9154<CraftDefSyncPayload> =
            class_8710.class_9154(class_2960.method_60655("zenvivik", "def_sync"))
        val CODEC: class_9139<class_2540, CraftDefSyncPayload> = class_9139.method_56438(
            { p, buf -> JsonBlob.write(buf, p.json) },
            { buf -> CraftDefSyncPayload(JsonBlob.read(buf)) },
        )
        fun register() {
            // This pairs the id with its codec for server-to-client play traffic, which is the
            // direction the client decodes.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
