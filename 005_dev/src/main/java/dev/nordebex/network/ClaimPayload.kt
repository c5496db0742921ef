/*
 * Asks the server to claim the quest reward at one level, sent from client to server as a single
 * int.
 */
package dev.nordebex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — claim the reward of the quest at this level. */
data class ClaimPayload(val level: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimPayload> = class_8710.class_9154(id("claim"))
        /**
         * The level goes as a fixed 4-byte int and is read back with readInt, so any int value,
         * negative ones too, arrives unchanged.
         */
        val CODEC: class_9139<class_2540, ClaimPayload> = class_9139.method_56438(
            { p, b -> b.method_53002(p.level) },
            { b -> ClaimPayload(b.readInt()) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
