/*
 * Carries a boolean flag and a JSON string from server to client on zaltavia:repair_state, where
 * the client registers it for receiving only.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client. */
@Environment(EnvType.CLIENT)
class EssRepairStatePayload(val open: Boolean, val json: String) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssRepairStatePayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "repair_state"))
        /**
         * The boolean is written before the string, and the reader takes them in that same order,
         * so swapping either side would misread the stream.
         */
        val CODEC: class_9139<class_2540, EssRepairStatePayload> = class_9139.method_56438(
            { p, b -> b.method_52964(p.open); b.method_10788(p.json, MAX_CFG_CHARS) },
            { b -> EssRepairStatePayload(b.readBoolean(), b.method_10800(MAX_CFG_CHARS)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
