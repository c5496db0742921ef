/*
 * Asks the server to drop the stack in one bag slot of an open handler.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: drop the stack in bag slot [slot] of handler [syncId]; [ctrl] drops the whole stack. */
data class BpDropPayload(val syncId: Int, val slot: Int, val ctrl: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpDropPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpDropPayload> = class_8710.class_9154(id("drop"))
        /**
         * Written as syncId, slot, ctrl. slot is the bag slot index and is not range-checked here;
         * ctrl set to true selects the whole stack.
         */
        val CODEC: class_9139<class_2540, BpDropPayload> = class_9139.method_56438(
            { p, buf -> buf.method_53002(p.syncId); buf.method_53002(p.slot); buf.method_52964(p.ctrl) },
            { buf -> BpDropPayload(buf.readInt(), buf.readInt(), buf.readBoolean()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
