/*
 * Carries a client-to-server action as an action name plus JSON text, with the JSON sent as UTF-8
 * bytes. The codec writes both fields and reads them back in the same order, and register() binds
 * the codec to ID.
 */
package dev.lorleza.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: an action name plus its JSON params as UTF-8 bytes. */
data class WkActionPayload(val action: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<WkActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<WkActionPayload> =
            class_8710.class_9154(id("action"))

        /**
         * The reader must take fields in the writer's order, action first and then body, or the
         * frame is misparsed.
         */
        val CODEC: class_9139<class_2540, WkActionPayload> = class_9139.method_56438(
            { p, buf ->
                buf.method_10814(p.action)
                buf.method_10813(p.json.toByteArray(Charsets.UTF_8))
            },
            { buf ->
                val action = buf.method_19772()
                val body = buf.method_10795()
                // Unlike WkDataPayload, the body never passes through decodeBody, so it is always
                // read as plain UTF-8.
                WkActionPayload(action, String(body, Charsets.UTF_8))
            }
        )

        fun register() {
            // WkPackets.registerCommon calls this at most once through its done flag.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
