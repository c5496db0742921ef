/*
 * Sends an action string plus optional JSON from client to server; it is the only payload in this
 * package registered in that direction.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * jsonData defaults to an empty string, which is still sent as a gzipped blob and read back as an
 * empty string.
 */
data class AdminRequestPayload(val action: String, val jsonData: String = "") : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminRequestPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AdminRequestPayload> =
            class_8710.class_9154(class_2960.method_60655("braralin", "admin_request"))

        val CODEC: class_9139<class_2540, AdminRequestPayload> =
            class_9139.method_56438(
                { p, buf ->
                    buf.method_10814(p.action)
                    // The action goes before the blob, and the decoder reads it first because
                    // Kotlin evaluates constructor arguments left to right; reordering either side
                    // breaks the layout.
                    JsonBlob.write(buf, p.jsonData)
                },
                { buf -> AdminRequestPayload(buf.method_19772(), JsonBlob.read(buf)) }
            )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
