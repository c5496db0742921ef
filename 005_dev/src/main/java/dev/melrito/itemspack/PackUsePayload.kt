/*
 * Encodes a pack use as one boolean so the server can tell the hands apart; register places it on
 * the client-to-server side.
 */
package dev.melrito.itemspack

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: the player uses the pack item in the main hand ([mainHand]) or the off hand. */
data class PackUsePayload(val mainHand: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<PackUsePayload> = ID

    companion object {
        val ID: class_8710.class_9154<PackUsePayload> =
            class_8710.class_9154(class_2960.method_60655("huataewmonitemspack", "pack_use"))

        /**
         * One boolean each way: false means the off hand, since there is no third value to send.
         */
        val CODEC: class_9139<class_2540, PackUsePayload> = class_9139.method_56438(
            { p, buf -> buf.method_52964(p.mainHand) },
            { buf -> PackUsePayload(buf.readBoolean()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
