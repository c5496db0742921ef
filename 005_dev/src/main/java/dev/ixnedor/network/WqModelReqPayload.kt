/*
 * Asks the server for one board model by hash, sent as a single string from client to server.
 */
package dev.ixnedor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: asks for the board model with this [hash]. */
data class WqModelReqPayload(val hash: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WqModelReqPayload> = ID

    companion object {
        /**
         * The path model_req sits under the ixnedor namespace, which keeps it distinct from the
         * jalnolia payload that uses the same path.
         */
        val ID = class_8710.class_9154<WqModelReqPayload>(class_2960.method_60655("ixnedor", "model_req"))

        /**
         * The hash is not validated or checked for length here.
         */
        val CODEC: class_9139<class_2540, WqModelReqPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.hash) },
            { buf -> WqModelReqPayload(buf.method_19772()) },
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
