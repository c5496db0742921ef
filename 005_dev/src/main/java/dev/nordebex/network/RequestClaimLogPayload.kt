/*
 * Asks the server for the claim log with an empty body, from client to server. The answer arrives
 * as a separate BountyDataPayload.
 */
package dev.nordebex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — ask for the claim log (answered with BountyDataPayload "claim_log"). */
class RequestClaimLogPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestClaimLogPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestClaimLogPayload> = class_8710.class_9154(id("claim_log"))
        /**
         * The encoder writes nothing and the decoder builds a fresh instance.
         */
        val CODEC: class_9139<class_2540, RequestClaimLogPayload> = class_9139.method_56438({ _, _ -> }, { _ -> RequestClaimLogPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
