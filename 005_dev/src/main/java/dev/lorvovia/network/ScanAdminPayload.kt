/*
 * Carries a save flag and a JSON string from client to server on channel lorvovia:admin;
 * ScanPackets.registerCommon calls register() once.
 */
package dev.lorvovia.network

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.minecraft.class_2540
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server: Konfiguration, inline als JSON übertragen. */
data class ScanAdminPayload(val save: Boolean, val json: String) : class_8710 {
    override fun method_56479(): class_8710.class_9154<ScanAdminPayload> = ID

    companion object {
        val ID = class_8710.class_9154<ScanAdminPayload>(class_2960.method_60655("lorvovia", "admin"))
        /**
         * Writer and reader keep the same field order, flag then string, and the same 100_000
         * string bound, so a change to one side must be made on the other too.
         */
        val CODEC: class_9139<class_2540, ScanAdminPayload> = class_9139.method_56438(
            { v, b -> b.method_52964(v.save); b.method_10788(v.json, 100_000) },
            { b -> ScanAdminPayload(b.readBoolean(), b.method_10800(100_000)) },
        )
        fun register() = PayloadTypeRegistry.playC2S().register(ID, CODEC)
    }
}
