/*
 * Client-to-server request that carries no real data; its single boolean defaults to true and only
 * gives the codec one field to encode.
 */
package dev.zenvivik.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

data class CraftOpenRequestPayload(val dummy: Boolean = true) : class_8710 {
    override fun method_56479() = ID
    companion object {
        val ID = class_8710.class_9154<CraftOpenRequestPayload>(class_2960.method_60655("zenvivik", "open_request"))
        /**
         * The encoder and decoder each handle the same one boolean, so the two sides always agree
         * on this one-field layout.
         */
        val CODEC: class_9139<class_2540, CraftOpenRequestPayload> = class_9139.method_56438(
            { p, buf -> buf.method_52964(p.dummy) },
            { buf -> CraftOpenRequestPayload(buf.readBoolean()) }
        )
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
