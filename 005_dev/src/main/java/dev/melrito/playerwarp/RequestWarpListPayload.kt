/*
 * Requests the warp list from client to server with an empty body. The encoder writes nothing and
 * the decoder makes a fresh instance, so the ID alone tells the server what is asked.
 */
package dev.melrito.playerwarp

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for the warp list (answered with WarpDataPayload "list"). */
class RequestWarpListPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestWarpListPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestWarpListPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonplayerwarp", "request_list"))

        val CODEC: class_9139<class_2540, RequestWarpListPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> RequestWarpListPayload() }
        )

        /**
         * WarpPackets.registerCommon calls this once, behind its guard.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
