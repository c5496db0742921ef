/*
 * Carries one JSON string from server to client, gzipped on the wire through JsonBlob, under the
 * id built from braralin and admin_data_sync.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class AdminDataSyncPayload(val jsonData: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminDataSyncPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminDataSyncPayload> =
            class_8710.class_9154(class_2960.method_60655("braralin", "admin_data_sync"))

        /**
         * Encoder and decoder are each a single JsonBlob call, so the payload's bytes are one
         * compressed blob and nothing else.
         */
        val CODEC: class_9139<class_2540, AdminDataSyncPayload> =
            class_9139.method_56438(
                { p, buf -> JsonBlob.write(buf, p.jsonData) },
                { buf -> AdminDataSyncPayload(JsonBlob.read(buf)) }
            )

        fun register() {
            // Only the server-to-client play direction is registered, and this must run before the
            // payload is sent.
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
