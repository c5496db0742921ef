/*
 * Sends an empty request for the essentials config. The encoder writes nothing, and the decoder
 * returns a new instance. The payload therefore carries meaning only through its ID,
 * zaltavia:req_cfg.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for the essentials config (no data). */
@Environment(EnvType.CLIENT)
class ReqEssConfigPayload : class_8710 {
    companion object {
        val ID: class_8710.class_9154<ReqEssConfigPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "req_cfg"))
        /**
         * Neither direction touches the buffer, so the payload's wire form has no bytes beyond
         * what identifies it.
         */
        val CODEC: class_9139<class_2540, ReqEssConfigPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> ReqEssConfigPayload() }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
