/*
 * Sends a named bag action for one open screen handler from the client to the server.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: a bag action ("pull") on the open screen handler [syncId]. */
data class BpActionPayload(val action: String, val syncId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpActionPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpActionPayload> = class_8710.class_9154(id("action"))
        /**
         * Written as action then syncId. syncId is a plain int naming the handler the client had
         * open when it sent the action; action is an arbitrary string, so any name decodes.
         */
        val CODEC: class_9139<class_2540, BpActionPayload> = class_9139.method_56438(
            { p, buf -> buf.method_10814(p.action); buf.method_53002(p.syncId) },
            { buf -> BpActionPayload(buf.method_19772(), buf.readInt()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
