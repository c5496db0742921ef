/*
 * Sends one JSON string from client to server, with the MAX_STR limit passed to both the write and
 * the read.
 */
package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — the edited GtsConfig as JSON. */
data class GtsAdminSavePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GtsAdminSavePayload> = ID

    companion object {
        /**
         * This id is fenrelor:admin_save. The pasture admin save uses the same path but the
         * fennoza namespace, so the two never clash.
         */
        val ID: class_8710.class_9154<GtsAdminSavePayload> = class_8710.class_9154(id("admin_save"))
        val CODEC: class_9139<class_2540, GtsAdminSavePayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_STR) },
            { b -> GtsAdminSavePayload(b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
