/*
 * Sends no data. The server tells this request apart only by its id, fenrelor:req_listings.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — ask for the listings (answered with GtsDataPayload "listings"). */
class ReqGtsPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReqGtsPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ReqGtsPayload> = class_8710.class_9154(id("req_listings"))
        /**
         * The encoder ignores both of its arguments, and the decoder ignores the buffer, returning
         * a new instance each time.
         */
        val CODEC: class_9139<class_2540, ReqGtsPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ReqGtsPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
