/*
 * Carries one repair action string from client to server on zaltavia:repair_act, with a
 * 64-character cap on both encode and decode.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

@Environment(EnvType.CLIENT)
class EssRepairActionPayload(val action: String) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssRepairActionPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "repair_act"))
        /**
         * Write and read must use the same cap, and EssPackets.repair already trims to 64
         * characters.
         */
        val CODEC: class_9139<class_2540, EssRepairActionPayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.action, 64) },
            { b -> EssRepairActionPayload(b.method_10800(64)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
