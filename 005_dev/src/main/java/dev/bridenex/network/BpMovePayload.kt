package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: move the stack of slot [slot] of handler [syncId] into or out of the bag. */
data class BpMovePayload(val syncId: Int, val slot: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpMovePayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpMovePayload> = class_8710.class_9154(id("move"))
        /**
         * Two four-byte ints, sync id then slot; the slot is an index into the handler's slot
         * list.
         */
        val CODEC: class_9139<class_2540, BpMovePayload> = class_9139.method_56438(
            { p, buf -> buf.method_53002(p.syncId); buf.method_53002(p.slot) },
            { buf -> BpMovePayload(buf.readInt(), buf.readInt()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
