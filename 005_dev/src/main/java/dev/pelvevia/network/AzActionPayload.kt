/*
 * Carries one AFK Zone action from client to server as an action name and a JSON body. of() gzips
 * the body behind a mark byte once the JSON exceeds 2048 characters, CODEC writes and reads both
 * fields, and json decodes them on arrival. register() must run before use.
 */
package dev.pelvevia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** 客户端 → 服务端：AFK Zone 操作。 */
class AzActionPayload(
    val action: String,
    private val body: ByteArray,
) : class_8710 {

    val json: String get() = decodeBody(body)

    override fun method_56479(): class_8710.class_9154<AzActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<AzActionPayload> = class_8710.class_9154(id("action"))

        /** json 长度 > 2048 才上 GZIP。 */
        private const val GZIP_OVER = 2048

        val CODEC: class_9139<class_2540, AzActionPayload> = class_9139.method_56438(
            { p: AzActionPayload, buf: class_2540 ->
                buf.method_10814(p.action)
                // Written after the action because the decoder reads in that order.
                buf.method_10813(p.body)
            },
            { buf: class_2540 -> AzActionPayload(buf.method_19772(), buf.method_10795()) },
        )

        fun of(action: String, json: String): AzActionPayload =
            AzActionPayload(action, encodeBody(json, json.length > GZIP_OVER))

        /** 注册到 PayloadTypeRegistry。 */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
