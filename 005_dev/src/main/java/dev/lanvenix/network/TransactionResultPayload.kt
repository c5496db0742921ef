/*
 * Encodes a transaction outcome for the client in a fixed order (success flag, new balance,
 * message), which the decoder reads back the same way; register places it on the server-to-client
 * side.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: the outcome of a buy or sell, with the balance after it. */
data class TransactionResultPayload(val success: Boolean, val newBalance: Double, val message: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<TransactionResultPayload> = ID

    companion object {
        val ID = class_8710.class_9154<TransactionResultPayload>(class_2960.method_60655("lanvenix", "transaction_result"))

        /**
         * The order is boolean, double, string, and swapping any two on one side alone would make
         * the client misread every field after them.
         */
        val CODEC = class_9139.method_56438<class_2540, TransactionResultPayload>(
            { p, buf -> buf.method_52964(p.success); buf.method_52940(p.newBalance); buf.method_10814(p.message) },
            { buf -> TransactionResultPayload(buf.readBoolean(), buf.readDouble(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
