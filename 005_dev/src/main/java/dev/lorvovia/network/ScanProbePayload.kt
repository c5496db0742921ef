/*
 * Carries one entity id from client to server on channel lorvovia:probe as a scan request;
 * ScanPackets.registerCommon calls register() once.
 */
package dev.lorvovia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: Scan-Anfrage für die angegebene Entity-ID. */
data class ScanProbePayload(val entityId: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ScanProbePayload> = ID

    companion object {
        val ID = class_8710.class_9154<ScanProbePayload>(class_2960.method_60655("lorvovia", "probe"))
        /**
         * The id is the only field, so the reader takes back exactly the one int the writer put
         * out.
         */
        val CODEC: class_9139<class_2540, ScanProbePayload> = class_9139.method_56438(
            { v, b -> b.method_10804(v.entityId) },
            { b -> ScanProbePayload(b.method_10816()) },
        )
        fun register() = PayloadTypeRegistry.playC2S().register(ID, CODEC)
    }
}
