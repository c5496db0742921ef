package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client. json = תוכן ה-CFG, serverSeconds = זמן השרת בשניות, extras = JSON נוסף. */
@Environment(EnvType.CLIENT)
class EssConfigPayload(val json: String, val serverSeconds: Int, val extras: String = "{}") : class_8710 {
    companion object {
        /**
         * The channel id zaltavia:cfg must match the one the server registers, or the
         * payload is not routed.
         */
        val ID: class_8710.class_9154<EssConfigPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "cfg"))
        /**
         * Fields are written and read in the same order (json, seconds, extras); reordering one
         * side alone corrupts decoding. Both strings are capped at MAX_CFG_CHARS.
         */
        val CODEC: class_9139<class_2540, EssConfigPayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_CFG_CHARS); b.method_53002(p.serverSeconds); b.method_10788(p.extras, MAX_CFG_CHARS) },
            { b -> EssConfigPayload(b.method_10800(MAX_CFG_CHARS), b.readInt(), b.method_10800(MAX_CFG_CHARS)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
