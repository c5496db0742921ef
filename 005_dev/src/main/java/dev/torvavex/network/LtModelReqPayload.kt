/*
 * Client-to-server request for one model by its sha1 string, under torvavex:model_req.
 */
package dev.torvavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** 클라 → 서버 모델 요청. 매니페스트의 sha1 으로 모델 하나를 가리킨다. */
data class LtModelReqPayload(val sha1: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<LtModelReqPayload> = ID

    companion object {
        /**
         * The id helper resolves to this package's version, giving torvavex:model_req. It shares
         * the path model_req with quatero:model_req but stays distinct by namespace alone.
         */
        val ID: class_8710.class_9154<LtModelReqPayload> = class_8710.class_9154(id("model_req"))

        val CODEC: class_9139<class_2540, LtModelReqPayload> = class_9139.method_56438(
            { p: LtModelReqPayload, buf: class_2540 -> buf.method_10814(p.sha1) },
            { buf: class_2540 -> LtModelReqPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
