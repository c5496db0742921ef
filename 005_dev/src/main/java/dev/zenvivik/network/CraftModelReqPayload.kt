/*
 * Sends a single sha1 string from the client to the server; the codec writes and reads that one
 * string.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftModelReqPayload(val sha1: String) : class_8710 {
    override fun method_56479() = ID
    companion object {
        val ID = class_8710.class_9154<CraftModelReqPayload>(class_2960.method_60655("zenvivik", "model_req"))
        val CODEC: class_9139<class_2540, CraftModelReqPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.sha1) },
            { buf -> CraftModelReqPayload(buf.method_19772()) }
        )
        /**
         * Registered under playC2S, the opposite direction to the chunk and manifest payloads,
         * which both go from server to client.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
