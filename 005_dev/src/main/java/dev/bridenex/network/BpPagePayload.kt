/*
 * Carries a client-to-server request to switch pages, holding only the page number; register()
 * must add its ID and codec to the client-to-server registry before the payload is used.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: switch to this storage page. */
data class BpPagePayload(val page: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpPagePayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpPagePayload> = class_8710.class_9154(id("page"))
        /**
         * Both the write and the read handle just the single page int.
         */
        val CODEC: class_9139<class_2540, BpPagePayload> = class_9139.method_56438(
            { p, buf -> buf.method_53002(p.page) },
            { buf -> BpPagePayload(buf.readInt()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
