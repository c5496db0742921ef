/*
 * Client-to-server action under sybelor:action that carries an action name and a JSON body.
 */
package dev.sybelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server action request: [action] names it, [json] is its UTF-8 JSON body. */
data class PmActionPayload(val action: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PmActionPayload> = ID

    companion object {
        val ID = class_8710.class_9154<PmActionPayload>(class_2960.method_60655("sybelor", "action"))

        val CODEC: class_9139<class_2540, PmActionPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.action)
                // The JSON goes out as a length-prefixed UTF-8 byte array rather than a string, so
                // the string length cap does not apply to it. The decoder reads those bytes back
                // as UTF-8: for example, {"é":1} travels as 8 bytes and comes back intact.
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf ->
                PmActionPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8))
            },
        )

        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
