/*
 * Sends one int, daysRequired, from client to server, written with method_53002 and read with
 * readInt. The value is passed as given; for example, 10 asks for the ten-check-in milestone.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — claim a reached monthly milestone. */
data class ClaimMilestonePayload(val daysRequired: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimMilestonePayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimMilestonePayload> = class_8710.class_9154(id("claim_milestone"))
        val CODEC: class_9139<class_2540, ClaimMilestonePayload> = class_9139.method_56438(
            { v, b -> b.method_53002(v.daysRequired) },
            { b -> ClaimMilestonePayload(b.readInt()) }
        )

        /**
         * Binds the "claim_milestone" ID to CODEC for client-to-server play.
         */
        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
