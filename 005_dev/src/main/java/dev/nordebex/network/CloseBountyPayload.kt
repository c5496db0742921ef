/*
 * Tells the server the bounty screens were closed, with an empty body, so the ID alone carries the
 * message.
 */
package dev.nordebex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — the bounty screens were closed. */
class CloseBountyPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<CloseBountyPayload> = ID

    companion object {
        val ID: class_8710.class_9154<CloseBountyPayload> = class_8710.class_9154(id("close"))
        /**
         * Nothing is written, and each decode returns a new instance.
         */
        val CODEC: class_9139<class_2540, CloseBountyPayload> = class_9139.method_56438({ _, _ -> }, { _ -> CloseBountyPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
