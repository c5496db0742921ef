/*
 * Signals an owner's shop-config reload request and carries no fields.
 */
package dev.lanvenix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server (owner): reload the shop config. */
class AdminReloadPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<AdminReloadPayload> = ID

    companion object {
        val ID = class_8710.class_9154<AdminReloadPayload>(class_2960.method_60655("lanvenix", "admin_reload"))

        /**
         * The encoder writes nothing and the decoder ignores the buffer, so the payload is empty
         * on the wire. It is a plain class, so two instances never compare equal.
         */
        val CODEC = class_9139.method_56438<class_2540, AdminReloadPayload>(
            { _, _ -> }, { AdminReloadPayload() }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
