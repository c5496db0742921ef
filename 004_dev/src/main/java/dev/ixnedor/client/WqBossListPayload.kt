/*
 * Carries the server's boss list to the client as one JSON string, wrapped in a payload registered
 * for the play server-to-client direction under ixnedor:bosslist; register must run before any
 * such packet arrives.
 */
package dev.ixnedor.client

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C payload — รายการบอสที่ตั้งไว้ในเซิร์ฟ เป็น JSON string
 */
@Environment(EnvType.CLIENT)
class WqBossListPayload(val json: String) : class_8710 {

    companion object {
        val ID: class_8710.class_9154<WqBossListPayload> =
            class_8710.class_9154(class_2960.method_60655("ixnedor", "bosslist"))

        // ความยาวสูงสุดของ JSON string ที่อ่าน/เขียน
        private const val MAX = 65536

        /**
         * The encoder writes the JSON with the MAX cap, and the decoder reads it back with the
         * same cap, so both sides agree on the size limit.
         */
        val CODEC: class_9139<class_2540, WqBossListPayload> = class_9139.method_56438<class_2540, WqBossListPayload>(
            { p, buf -> buf.method_10788(p.json, MAX) },
            { buf -> WqBossListPayload(buf.method_10800(MAX)) },
        )

        /** ลงทะเบียนชนิด payload ขา S2C */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = ID
}
