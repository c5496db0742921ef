/*
 * Asks the server, from the client, for one menu image by name; the codec writes and reads that
 * single string.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for one menu image's bytes (answered with MenuImageDataPayload). */
data class RequestMenuImageDataPayload(val name: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestMenuImageDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestMenuImageDataPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "request_menu_image_data"))

        /**
         * One string goes each way. With name "logo.png" the buffer holds just that string, and
         * the decoder rebuilds the same request, which as a data class equals the original.
         */
        val CODEC: class_9139<class_2540, RequestMenuImageDataPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.name) },
            { buf -> RequestMenuImageDataPayload(buf.method_19772()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
