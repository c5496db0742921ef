/*
 * Sends no data. The id req_expired, in the fenrelor namespace, is the only thing that tells the
 * server which request arrived.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — ask for the player's expired listings (answered with "expired"). */
class ReqGtsExpiredPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<ReqGtsExpiredPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ReqGtsExpiredPayload> = class_8710.class_9154(id("req_expired"))
        /**
         * Nothing is written, so a decode reads no bytes and just returns a new instance.
         */
        val CODEC: class_9139<class_2540, ReqGtsExpiredPayload> = class_9139.method_56438({ _, _ -> }, { _ -> ReqGtsExpiredPayload() })

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
