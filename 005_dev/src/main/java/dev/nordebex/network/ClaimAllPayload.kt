/*
 * Asks the server to claim every claimable quest. The body is empty, so the ID alone carries the
 * request.
 */
package dev.nordebex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — claim every claimable quest. */
class ClaimAllPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimAllPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimAllPayload> = class_8710.class_9154(id("claim_all"))
        /**
         * The encoder writes nothing and the decoder returns a fresh instance.
         */
        val CODEC: class_9139<class_2540, ClaimAllPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ClaimAllPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
