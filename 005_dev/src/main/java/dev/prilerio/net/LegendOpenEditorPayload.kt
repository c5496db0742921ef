/*
 * Empty server-to-client payload with the id prilerio:open_editor; register() must run once,
 * before the payload is sent or a receiver for it is set up.
 */
package dev.prilerio.net

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Server-to-client: open the legend spawn editor. Carries nothing; the config comes by config_sync. */
class LegendOpenEditorPayload : class_8710 {
    override fun method_56479(): class_8710.class_9154<LegendOpenEditorPayload> = ID

    companion object {
        val ID = class_8710.class_9154<LegendOpenEditorPayload>(class_2960.method_60655("prilerio", "open_editor"))
        /**
         * This codec writes no bytes and returns this same shared instance for every decode, which
         * works only because the class has no fields.
         */
        val CODEC: class_9139<class_2540, LegendOpenEditorPayload> = class_9139.method_56431(LegendOpenEditorPayload())

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
