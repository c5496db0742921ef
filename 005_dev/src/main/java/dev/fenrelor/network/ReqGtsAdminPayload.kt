/*
 * Sends no data. The server can tell this request apart only by its id, fenrelor:req_admin.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — ask for the GTS config (answered with "admin"). */
class ReqGtsAdminPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReqGtsAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ReqGtsAdminPayload> = class_8710.class_9154(id("req_admin"))
        /**
         * The encoder ignores both of its arguments, and the decoder ignores the buffer and builds
         * a new instance each time.
         */
        val CODEC: class_9139<class_2540, ReqGtsAdminPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ReqGtsAdminPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
