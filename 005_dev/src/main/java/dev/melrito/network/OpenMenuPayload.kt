/*
 * A field-less server-to-client signal: the codec writes nothing, the decoder makes a new
 * instance, and the client recognizes it only by its ID.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server → client: open the quick menu (ignored until a MenuSyncPayload has arrived). */
class OpenMenuPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<OpenMenuPayload> = ID

    companion object {
        val ID: class_8710.class_9154<OpenMenuPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "open_menu"))

        val CODEC: class_9139<class_2540, OpenMenuPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> OpenMenuPayload() }
        )

        /**
         * This is registered for server-to-client only; the client's request travels the other way
         * as RequestOpenMenuPayload.
         */
        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
