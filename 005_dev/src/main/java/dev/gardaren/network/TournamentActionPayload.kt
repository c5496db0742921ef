/*
 * Carries a named action and an optional JSON string from client to server under the
 * gardaren:action id. ID and CODEC bind the type to its wire format, and register() must run
 * before the payload is sent or received.
 */
package dev.gardaren.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class TournamentActionPayload(
    val action: String,
    val jsonData: String = ""
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<TournamentActionPayload> = ID

    companion object {
        val ID = class_8710.class_9154<TournamentActionPayload>(
            class_2960.method_60655("gardaren", "action")
        )

        /**
         * Fields are written and read in the same order, action then jsonData, so changing the
         * order on one side breaks decoding on the other.
         */
        val CODEC: class_9139<class_2540, TournamentActionPayload> =
            class_9139.method_56438(
                { payload, buf ->
                    buf.method_10814(payload.action)
                    buf.method_10788(payload.jsonData, MAX_STR)
                },
                { buf ->
                    TournamentActionPayload(
                        buf.method_19772(),
                        buf.method_10800(MAX_STR)
                    )
                }
            )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
