package dev.lorvovia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/**
 * Server → client: server-bestimmte Konfiguration, inline als JSON übertragen.
 */
data class ScanConfigPayload(val json: String, val open: Boolean) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ScanConfigPayload> = ID

    companion object {
        /**
         * Channel id "lorvovia:config" must differ from the other payload ids in this
         * namespace.
         */
        val ID = class_8710.class_9154<ScanConfigPayload>(class_2960.method_60655("lorvovia", "config"))
        /**
         * Field order here is json first, then open, the reverse of ScanAdminPayload; the reader
         * must mirror it exactly.
         */
        val CODEC: class_9139<class_2540, ScanConfigPayload> = class_9139.method_56438(
            { v, b -> b.method_10788(v.json, 100_000); b.method_52964(v.open) },
            { b -> ScanConfigPayload(b.method_10800(100_000), b.readBoolean()) },
        )
        /**
         * Registered for server-to-client play traffic only, so the client can decode it.
         */
        fun register() = PayloadTypeRegistry.playS2C().register(ID, CODEC)
    }
}
