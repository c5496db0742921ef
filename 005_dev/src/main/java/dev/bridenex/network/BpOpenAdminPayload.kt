/*
 * An empty server-to-client signal: the codec is built from one instance made in the companion,
 * and register() ties that codec to ID for the play phase.
 */
package dev.bridenex.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server -> admin: open the Backpack Admin screen. Carries nothing. */
class BpOpenAdminPayload : class_8710 {
    /**
     * Must return the same ID that register() uses.
     */
    override fun method_56479(): class_8710.class_9154<BpOpenAdminPayload> = ID

    companion object {
        val ID: class_8710.class_9154<BpOpenAdminPayload> = class_8710.class_9154(id("open_admin"))
        val CODEC: class_9139<class_2540, BpOpenAdminPayload> = class_9139.method_56431(BpOpenAdminPayload())
        fun register() { PayloadTypeRegistry.playS2C().register(ID, CODEC) }
    }
}
