/*
 * Pushes warp data from server to client as a kind string and a JSON body, under the
 * "huataewmonplayerwarp" namespace. The body goes as a length-prefixed UTF-8 byte array rather
 * than as a string.
 */
package dev.melrito.playerwarp

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client data push: [kind] names the data ("list": WarpListData), [json] is its UTF-8 JSON body. */
data class WarpDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<WarpDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<WarpDataPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonplayerwarp", "data"))

        /**
         * Decoding also uses UTF-8. The kind is read first because it was written first.
         */
        val CODEC: class_9139<class_2540, WarpDataPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.kind); buf.method_10813(p.json.toByteArray(Charsets.UTF_8)) },
            { buf -> WarpDataPayload(buf.method_19772(), String(buf.method_10795(), Charsets.UTF_8)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
