/*
 * Tells the client, from the server, of an incoming TPA request: the requester's name and uuid as
 * strings, then the timeout in seconds as an int.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: [requesterName] asked to teleport; the request lapses after [timeoutSeconds]. */
data class TpaRequestPayload(val requesterName: String, val requesterUuid: String, val timeoutSeconds: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TpaRequestPayload> = ID

    companion object {
        val ID: class_8710.class_9154<TpaRequestPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "tpa_request"))

        /**
         * The wire order is name, uuid, timeout, and the decoder reads string, string, int in the
         * same positions. Because both strings share a type, swapping them on one side would go
         * unnoticed.
         */
        val CODEC: class_9139<class_2540, TpaRequestPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.requesterName); buf.method_10814(p.requesterUuid); buf.method_10804(p.timeoutSeconds) },
            { buf -> TpaRequestPayload(buf.method_19772(), buf.method_19772(), buf.method_10816()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
