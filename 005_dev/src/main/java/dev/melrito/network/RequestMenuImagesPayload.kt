/*
 * An empty client-to-server request for the list of menu image names; no bytes cross, so the ID
 * carries the whole request.
 */
package dev.melrito.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: ask for the names of the menu images (answered with MenuImagesPayload). */
class RequestMenuImagesPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestMenuImagesPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestMenuImagesPayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonmenu", "request_menu_images"))

        /**
         * The encoder ignores the payload and the buffer, and the decoder returns a new instance,
         * so the wire content is empty.
         */
        val CODEC: class_9139<class_2540, RequestMenuImagesPayload> = class_9139.method_56438(
            { _, _ -> },
            { _ -> RequestMenuImagesPayload() }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
