/*
 * Sends a JSON string from server to client under the id from braralin and open_start_select; the
 * codec writes nothing but the JsonBlob bytes.
 */
package dev.braralin.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class OpenStartSelectPayload(val jsonData: String) : class_8710 {
    /**
     * The returned ID is how the networking layer matches an instance to the CODEC registered
     * below.
     */
    override fun method_56479(): class_8710.class_9154<OpenStartSelectPayload> = ID

    companion object {
        val ID: class_8710.class_9154<OpenStartSelectPayload> =
            class_8710.class_9154(class_2960.method_60655("braralin", "open_start_select"))

        val CODEC: class_9139<class_2540, OpenStartSelectPayload> =
            class_9139.method_56438(
                { p, buf -> JsonBlob.write(buf, p.jsonData) },
                { buf -> OpenStartSelectPayload(JsonBlob.read(buf)) }
            )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
