/*
 * Sends a pay request from client to server: the target player's name as a string, then the amount
 * as a long.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: pay [amount] to the player [name]. */
data class PayPayload(val name: String, val amount: Long) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PayPayload> = ID

    companion object {
        val ID: class_8710.class_9154<PayPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "pay"))

        /**
         * The codec passes the Long through unchanged, so any value, zero or negative included,
         * arrives as sent. The name and amount are read back in the order written.
         */
        val CODEC: class_9139<class_2540, PayPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.name); buf.method_52974(p.amount) },
            { buf -> PayPayload(buf.method_19772(), buf.readLong()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
