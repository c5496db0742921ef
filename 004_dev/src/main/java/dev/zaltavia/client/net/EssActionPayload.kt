/*
 * Sends a single action string from client to server. The codec writes and reads that string with
 * 256 as its length limit. method_56479 returns ID, which ties the payload to the zaltavia:action
 * channel.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: a named action such as "announce:<id>", "webhook:test:GTS" or "timer:stop". */
@Environment(EnvType.CLIENT)
data class EssActionPayload(val action: String) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssActionPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "action"))
        /**
         * Both the writer and the reader pass 256, so any action string must keep within that
         * limit on both sides.
         */
        val CODEC: class_9139<class_2540, EssActionPayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.action, 256) },
            { b -> EssActionPayload(b.method_10800(256)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
