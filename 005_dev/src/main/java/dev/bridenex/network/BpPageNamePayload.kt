/*
 * Carries a client-to-server request to rename a page; register() must add its ID and codec to the
 * client-to-server registry before the payload can be sent or received.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Rename page [page] (client -> server). */
data class BpPageNamePayload(val page: Int, val name: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpPageNamePayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpPageNamePayload> = class_8710.class_9154(id("page_name"))
        /**
         * The encoder writes page then name, and the decoder reads them back in that same order.
         */
        val CODEC: class_9139<class_2540, BpPageNamePayload> = class_9139.method_56438(
            { p, buf -> buf.method_53002(p.page); buf.method_10814(p.name) },
            { buf -> BpPageNamePayload(buf.readInt(), buf.method_19772()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
