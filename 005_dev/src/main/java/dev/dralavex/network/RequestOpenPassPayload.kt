/*
 * A signal from client to server with no content: the codec writes nothing and returns the one
 * instance built here.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client-to-server: the player asks to open the pass (key press). Carries nothing. */
class RequestOpenPassPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<RequestOpenPassPayload> = ID

    companion object {
        val ID: class_8710.class_9154<RequestOpenPassPayload> = class_8710.class_9154(id("request_open"))
        val CODEC: class_9139<class_2540, RequestOpenPassPayload> = class_9139.method_56431(RequestOpenPassPayload())

        fun register() {
            // Only the client-to-server play direction is registered, so the server cannot send
            // this type back.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
