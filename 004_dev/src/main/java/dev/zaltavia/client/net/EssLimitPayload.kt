/*
 * Carries the per-message showcase limit and three warning texts from server to client. The fields
 * are in the same order as the parameters of ShowcaseLimit.update.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: showcase limits per chat message and the warning texts. */
@Environment(EnvType.CLIENT)
data class EssLimitPayload(val maxPerMessage: Int, val warning: String, val cooldownWarning: String, val itemWarning: String) : class_8710 {
    companion object {
        /**
         * Channel id zaltavia:showcase_limit. The codec writes and reads the int first, then the
         * three strings, each capped at 512. A change to the order on one side breaks decoding on
         * the other.
         */
        val ID: class_8710.class_9154<EssLimitPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "showcase_limit"))
        /** Wire order is max, warning, cooldown warning, item warning. */
        val CODEC: class_9139<class_2540, EssLimitPayload> = class_9139.method_56438(
            { p, b -> b.method_53002(p.maxPerMessage); b.method_10788(p.warning, 512); b.method_10788(p.cooldownWarning, 512); b.method_10788(p.itemWarning, 512) },
            { b -> EssLimitPayload(b.readInt(), b.method_10800(512), b.method_10800(512), b.method_10800(512)) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
