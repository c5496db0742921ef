/*
 * Sends a string key and a boolean from player to server. The key is written first with
 * method_10814 and the flag second with method_52964, and the decoder reads them back in that
 * order with method_19772 and readBoolean.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: set a bag option ("panel", "autostore") to [value]. */
data class BpOptionPayload(val key: String, val value: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpOptionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpOptionPayload> = class_8710.class_9154(id("option"))
        val CODEC: class_9139<class_2540, BpOptionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.key); buf.method_52964(p.value) },
            { buf -> BpOptionPayload(buf.method_19772(), buf.readBoolean()) },
        )
        /**
         * Registers the payload for client-to-server play traffic.
         */
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
