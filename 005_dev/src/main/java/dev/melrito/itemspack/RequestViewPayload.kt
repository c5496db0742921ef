/*
 * Asks the server for one pack's contents by sending the pack id as a single string; register adds
 * it to the client-to-server side.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: show the contents of the held pack [packId] (answered with PackViewPayload). */
data class RequestViewPayload(val packId: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestViewPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestViewPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "request_view"))

        /**
         * Unlike the JSON payloads in this package, the id goes through the plain string methods
         * rather than a UTF-8 byte array.
         */
        val CODEC: class_9139<class_2540, RequestViewPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.packId) },
            { buf -> RequestViewPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
