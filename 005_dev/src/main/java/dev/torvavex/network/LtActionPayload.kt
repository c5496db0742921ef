/*
 * Carries a client-to-server action name with a JSON argument string, registered for the play
 * phase through register().
 */
package dev.torvavex.network

import dev.braralin.network.JsonBlob
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * 클라 → 서버 범용 액션 채널. "action" 은 행위 종류, 인자는
 * JSON 한 덩어리로 [json] 필드에 싣는다.
 */
data class LtActionPayload(val action: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LtActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<LtActionPayload> = class_8710.class_9154(id("action"))

        /**
         * The action string goes first and JsonBlob handles the JSON. The decoder reads in the
         * same order, so both lambdas must change together.
         */
        val CODEC: class_9139<class_2540, LtActionPayload> = class_9139.method_56438(
            { p: LtActionPayload, buf: class_2540 -> buf.method_10814(p.action); JsonBlob.write(buf, p.json) },
            { buf: class_2540 -> LtActionPayload(buf.method_19772(), JsonBlob.read(buf)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
