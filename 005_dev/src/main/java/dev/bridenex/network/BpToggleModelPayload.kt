/*
 * A one-flag message from player to server: the codec writes visible with method_52964 and reads
 * it with readBoolean, so the payload is a single boolean on the wire.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Player -> server: show or hide the bag model on the player's back. */
data class BpToggleModelPayload(val visible: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<BpToggleModelPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpToggleModelPayload> = class_8710.class_9154(id("toggle_model"))
        /**
         * A new field must be added to both lambdas at the same position.
         */
        val CODEC: class_9139<class_2540, BpToggleModelPayload> = class_9139.method_56438(
            { p, buf -> buf.method_52964(p.visible) },
            { buf -> BpToggleModelPayload(buf.readBoolean()) },
        )
        fun register() { PayloadTypeRegistry.playC2S().register(ID, CODEC) }
    }
}
