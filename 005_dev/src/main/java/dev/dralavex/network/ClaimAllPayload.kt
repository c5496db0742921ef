/*
 * A field-less client-to-server request: method_56431 builds the codec from one ClaimAllPayload
 * made with the companion, and register() ties it to ID.
 */
package dev.dralavex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client-to-server: claim every reward that can be claimed. Carries nothing. */
class ClaimAllPayload : class_8710 {
    /**
     * Returns the ID that register() binds.
     */
    override fun method_56479(): class_8710.class_9154<ClaimAllPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClaimAllPayload> = class_8710.class_9154(id("claim_all"))
        val CODEC: class_9139<class_2540, ClaimAllPayload> = class_9139.method_56431(ClaimAllPayload())

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
