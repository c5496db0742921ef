/*
 * Tells the client, from the server, that a pending TPA request is gone, identified by the
 * requester's uuid as a single string.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the TPA request of [requesterUuid] was withdrawn or answered elsewhere. */
data class TpaCancelPayload(val requesterUuid: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TpaCancelPayload> = ID

    companion object {
        val ID: class_8710.class_9154<TpaCancelPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "tpa_cancel"))

        /**
         * The uuid travels as text and is not parsed here, so the client must compare it in the
         * same string form that TpaRequestPayload carried.
         */
        val CODEC: class_9139<class_2540, TpaCancelPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.requesterUuid) },
            { buf -> TpaCancelPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
