/*
 * One-string client-to-server request whose codec writes and reads only the sha1 field.
 */
package dev.jalnolia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** 客户端→服务端：按 sha1 请求模型文件，服务端以 EvModelChunkPayload 分块回复。 */
data class EvModelReqPayload(val sha1: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<EvModelReqPayload> = ID

    companion object {
        /**
         * id() puts this path in the jalnolia namespace, so model_req stays distinct from the
         * ixnedor payload with the same path.
         */
        val ID = class_8710.class_9154<EvModelReqPayload>(id("model_req"))
        val CODEC: class_9139<class_2540, EvModelReqPayload> = class_9139.method_56438(
            { p: EvModelReqPayload, buf: class_2540 -> buf.method_10814(p.sha1) },
            { buf: class_2540 -> EvModelReqPayload(buf.method_19772()) },
        )

        fun register() {
            // Reached through EvPackets.registerAll, whose flag stops a second call from
            // registering again.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
