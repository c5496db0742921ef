/*
 * Client-to-server request, under solrovio:history_request, that carries a boss id and a boss name
 * as two strings.
 */
package dev.solrovio.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S: asks for a boss's last 7 days of kills; answered by BossDataPayload "history". */
data class BossHistoryRequestPayload(val bossId: String, val bossName: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BossHistoryRequestPayload> = ID

    companion object {
        val ID = class_8710.class_9154<BossHistoryRequestPayload>(class_2960.method_60655("solrovio", "history_request"))

        /**
         * bossId is written first and bossName second, and the decoder reads them in that order.
         * Both use the default string cap, so the name is bounded as well.
         */
        val CODEC = class_9139.method_56438<class_2540, BossHistoryRequestPayload>(
            { p, buf -> buf.method_10814(p.bossId); buf.method_10814(p.bossName) },
            { buf -> BossHistoryRequestPayload(buf.method_19772(), buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
