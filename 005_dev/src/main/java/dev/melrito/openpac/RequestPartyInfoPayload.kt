/*
 * Asks the server for the party state with an empty body. The encoder writes nothing and the
 * decoder builds a new instance, so the ID alone carries the request.
 */
package dev.melrito.openpac

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for the party state (answered with PartyDataPayload "info"). */
class RequestPartyInfoPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestPartyInfoPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestPartyInfoPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonopenpac", "request_info"))

        val CODEC: class_9139<class_2540, RequestPartyInfoPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> RequestPartyInfoPayload() }
        )

        /**
         * PartyPackets.registerCommon registers this for client-to-server play.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
