/*
 * Sends the player's answer to a TPA request from client to server: the requester's name as a
 * string, then a boolean that is true to accept.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: accept or deny the TPA request of the player [name]. */
data class TpaResponsePayload(val name: String, val accept: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TpaResponsePayload> = ID

    companion object {
        val ID: class_8710.class_9154<TpaResponsePayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "tpa_response"))

        /**
         * Here the request is named by player name, while TpaCancelPayload names it by uuid. The
         * decoder reads the string and then the boolean, in the order written.
         */
        val CODEC: class_9139<class_2540, TpaResponsePayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.name); buf.method_52964(p.accept) },
            { buf -> TpaResponsePayload(buf.method_19772(), buf.readBoolean()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
