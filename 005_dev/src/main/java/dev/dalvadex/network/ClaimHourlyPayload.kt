/*
 * Has no fields: the codec's encoder does nothing and its decoder returns a fresh instance, so
 * receiving it only tells the server which ID arrived.
 */
package dev.dalvadex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — claim the hourly reward. */
class ClaimHourlyPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClaimHourlyPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimHourlyPayload> = class_8710.class_9154(id("claim_hourly"))
        /**
         * Nothing is read from the buffer, so adding a field means changing both lambdas.
         */
        val CODEC: class_9139<class_2540, ClaimHourlyPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ClaimHourlyPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
