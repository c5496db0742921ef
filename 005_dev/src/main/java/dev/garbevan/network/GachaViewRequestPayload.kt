/*
 * Carries one gacha id from client to server, the only field this request holds.
 */
package dev.garbevan.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Asks for a gacha's odds view (C2S). */
data class GachaViewRequestPayload(
    val gachaId: String
) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<GachaViewRequestPayload> = class_8710.class_9154(id("view_request"))
        /**
         * A single string goes each way, and the id is not checked here, so a blank or unknown
         * gacha id reaches the receiver unchanged.
         */
        val CODEC: class_9139<class_2540, GachaViewRequestPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.gachaId)
            },
            { buf -> GachaViewRequestPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<GachaViewRequestPayload> = ID
}
