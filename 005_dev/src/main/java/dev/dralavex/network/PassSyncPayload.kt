/*
 * Wraps one JSON string sent from server to client, and register() adds it to the play
 * server-to-client payload registry.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

data class PassSyncPayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PassSyncPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PassSyncPayload> = class_8710.class_9154(id("pass_sync"))

        val CODEC: class_9139<class_2540, PassSyncPayload> = class_9139.method_56438(
            { payload, buf -> buf.method_10788(payload.json, 1048576) },
            { buf -> PassSyncPayload(buf.method_10800(1048576)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
