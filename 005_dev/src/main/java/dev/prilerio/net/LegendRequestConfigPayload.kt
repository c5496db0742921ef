/*
 * Empty client-to-server payload with the id prilerio:request_config; its codec writes no bytes
 * and decodes to one shared instance.
 */
package dev.prilerio.net

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client-to-server: ask for the current config (answered with config_sync). Carries nothing. */
class LegendRequestConfigPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendRequestConfigPayload> = ID

    companion object {
        val ID = class_8710.class_9154<LegendRequestConfigPayload>(class_2960.method_60655("prilerio", "request_config"))
        val CODEC: class_9139<class_2540, LegendRequestConfigPayload> = class_9139.method_56431(LegendRequestConfigPayload())

        fun register() {
            // Registered only for the client-to-server play direction, and Fabric rejects a second
            // registration of the same id, so this must run exactly once.
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
