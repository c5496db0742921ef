/*
 * Server-to-client payload under veltanix:data that carries a kind string and a JSON body.
 */
package dev.veltanix.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** S2C — kind "open" (ClearlagMenuData JSON: the admin panel opens) or "top" (TopChunksData JSON). */
data class ClearlagDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ClearlagDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<ClearlagDataPayload> = class_8710.class_9154(id("data"))
        /**
         * kind uses the default string cap, while the JSON uses MAX_STR (1 shl 20 = 1048576
         * characters) on both write and read, so a large menu or chunk list still fits.
         */
        val CODEC: class_9139<class_2540, ClearlagDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MAX_STR) },
            { b -> ClearlagDataPayload(b.method_19772(), b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
