/*
 * Tells the client how many seconds a showcase cooldown lasts. The payload holds one int, and
 * method_56479 returns the zaltavia:showcase_cooldown ID.
 */
package dev.zaltavia.client.net

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: a showcase cooldown of [seconds] has started. */
@Environment(EnvType.CLIENT)
data class EssCooldownPayload(val seconds: Int) : class_8710 {
    companion object {
        val ID: class_8710.class_9154<EssCooldownPayload> = class_8710.class_9154(class_2960.method_60655("zaltavia", "showcase_cooldown"))
        /**
         * The seconds are written with method_53002 and read back with readInt. The encode and
         * decode lambdas must stay in step, one int each.
         */
        val CODEC: class_9139<class_2540, EssCooldownPayload> = class_9139.method_56438(
            { p, b -> b.method_53002(p.seconds) },
            { b -> EssCooldownPayload(b.readInt()) }
        )
    }
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
