/*
 * Reports a timer's state from server to client on zaltavia:timer_state: whether it is active or
 * paused, its name, and its remaining and total counts.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: מצב טיימר. */
@Environment(EnvType.CLIENT)
class EssTimerStatePayload(val active: Boolean, val name: String, val remaining: Int, val total: Int, val paused: Boolean) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssTimerStatePayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "timer_state"))
        /**
         * Encoding order is active, name, remaining, total, paused, and the reader must mirror it
         * exactly because nothing on the wire labels the fields; the name is capped at 128
         * characters.
         */
        val CODEC: class_9139<class_2540, EssTimerStatePayload> = class_9139.method_56438(
            { p, b -> b.method_52964(p.active); b.method_10788(p.name, 128); b.method_53002(p.remaining); b.method_53002(p.total); b.method_52964(p.paused) },
            { b -> EssTimerStatePayload(b.readBoolean(), b.method_10800(128), b.readInt(), b.readInt(), b.readBoolean()) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
