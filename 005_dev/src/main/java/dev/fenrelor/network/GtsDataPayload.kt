package dev.fenrelor.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * S2C — GTS data as JSON. kind: "open" / "listings" ({listings, currencySymbol, isAdmin}),
 * "expired" (listing array), "party" (party slot array), "admin" (the GtsConfig JSON).
 */
data class GtsDataPayload(val kind: String, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<GtsDataPayload> = ID

    companion object {
        val ID: class_8710.class_9154<GtsDataPayload> = class_8710.class_9154(id("data"))
        /**
         * kind goes first with the default string read, json second with MAX_STR; the decoder must
         * read them in this same order to stay aligned.
         */
        val CODEC: class_9139<class_2540, GtsDataPayload> = class_9139.method_56438(
            { p, b -> b.method_10814(p.kind); b.method_10788(p.json, MAX_STR) },
            { b -> GtsDataPayload(b.method_19772(), b.method_10800(MAX_STR)) }
        )

        fun register() {
            PayloadTypeRegistry.playS2C().register(ID, CODEC)
        }
    }
}
