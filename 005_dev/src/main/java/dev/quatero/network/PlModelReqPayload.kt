/*
 * Client-to-server payload that names one model by a string and is sent under quatero:model_req;
 * its codec writes that one string and reads it back.
 */
package dev.quatero.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client -> server request for one model, named by the SHA-1 from the manifest. */
data class PlModelReqPayload(val sha1: String) : class_8710 {

    override fun method_56479(): class_8710.class_9154<PlModelReqPayload> = ID

    companion object {
        val ID = class_8710.class_9154<PlModelReqPayload>(id("model_req"))

        /**
         * The sha1 string is written and read with the buffer's default string length cap, and a
         * longer string fails to encode.
         */
        val CODEC: class_9139<class_2540, PlModelReqPayload> = class_9139.method_56438(
            { value, buf -> buf.method_10814(value.sha1) },
            { buf -> PlModelReqPayload(buf.method_19772()) },
        )

        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
