/*
 * Client-to-server payload under veltanix:save that holds the edited clear-lag config as one JSON
 * string.
 */
package dev.veltanix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** C2S — the whole edited config as JSON. */
data class ClearlagSavePayload(val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClearlagSavePayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClearlagSavePayload> = class_8710.class_9154(id("save"))
        /**
         * Write and read both cap the JSON at MAX_STR (1048576 characters), and longer text fails
         * to encode rather than being cut short.
         */
        val CODEC: class_9139<class_2540, ClearlagSavePayload> = class_9139.method_56438(
            { p, b -> b.method_10788(p.json, MAX_STR) },
            { b -> ClearlagSavePayload(b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playC2S().register(ID, CODEC)
        }
    }
}
