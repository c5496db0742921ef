/*
 * Wraps a single JSON string that the client sends to the server on zaltavia:save_cfg, and
 * EssPackets.save builds it.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server. ה-JSON לשמירה. */
@Environment(EnvType.CLIENT)
class EssSavePayload(val json: String) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssSavePayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "save_cfg"))
        /**
         * The JSON is written and read with MAX_CFG_CHARS as its cap, and EssPackets.save does not
         * trim it beforehand.
         */
        val CODEC: class_9139<class_2540, EssSavePayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_CFG_CHARS) },
            { b -> EssSavePayload(b.method_10800(MAX_CFG_CHARS)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
