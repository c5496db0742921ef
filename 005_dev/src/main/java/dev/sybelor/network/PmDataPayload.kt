/*
 * Server-to-client data push under sybelor:data: a kind name, then a JSON body.
 */
package dev.sybelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> client data push: [kind] names the data, [json] is its UTF-8 JSON body. */
data class PmDataPayload(val kind: String, val json: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PmDataPayload> = ID

    companion object {
        val ID = class_8710.class_9154<PmDataPayload>(class_2960.method_60655("sybelor", "data"))

        val CODEC: class_9139<class_2540, PmDataPayload> = class_9139.method_56438(
            { value, buf ->
                buf.method_10814(value.kind)
                // The JSON is encoded to UTF-8 here and decoded the same way on read, which keeps
                // non-ASCII text intact. The byte array carries its own length, so the JSON avoids
                // the string cap, while kind still has the default cap.
                buf.method_10813(value.json.toByteArray(Charsets.UTF_8))
            },
            { buf ->
                PmDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8))
            },
        )

        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
