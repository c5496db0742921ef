/*
 * Sends a timer request from client to server on zaltavia:timer_start, with a JSON string, a name,
 * a seconds count and a command, and EssPackets.startTimer builds it.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: הפעלת טיימר. */
@Environment(EnvType.CLIENT)
class EssTimerStartPayload(val json: String, val name: String, val seconds: Int, val command: String) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssTimerStartPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "timer_start"))
        /**
         * Field order is json, name, seconds, command on both sides, with caps of MAX_CFG_CHARS,
         * 128 and 400, and the caller trims name and command to 120 and 390 first.
         */
        val CODEC: class_9139<class_2540, EssTimerStartPayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_CFG_CHARS); b.method_10788(p.name, 128); b.method_53002(p.seconds); b.method_10788(p.command, 400) },
            { b -> EssTimerStartPayload(b.method_10800(MAX_CFG_CHARS), b.method_10800(128), b.readInt(), b.method_10800(400)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
